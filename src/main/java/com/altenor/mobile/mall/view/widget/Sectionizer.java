/*
 * Maps one item of type T to the title of its section.
 */
package com.altenor.mobile.mall.view.widget;

public interface Sectionizer<T> {

	String getSectionTitle(T something);

}
