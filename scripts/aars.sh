#!/usr/bin/env bash
# Unpacks the aar dependencies (Maven can't) and runs aapt over the app's and the aars' resources:
# main aars' classes go to target/classes, test-only aars' to target/test-classes, R sources to
# target/generated-sources/r, the binary resources to target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
base=$(dirname "$target")
ex=$target/aars/x
rm -rf "$ex" "$target/generated-sources/r"
mkdir -p "$ex" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
pkgs=() ; res=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$ex/$name
  unzip -q -o "$aar" -d "$dir"
  out=$target/test-classes
  [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ "$out" = "$target/classes" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.altenor.mobile.mall
PROPS
