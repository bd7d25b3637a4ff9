#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class paths (test-only ones on
# the test class path) and links the app's resources with the AARs' through Debian's aapt, which
# writes R for the app and for each AAR's package, and the apk that Robolectric reads.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in $(tr ':' ' ' < "$t/test-aars.txt"); do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if grep -q "$aar" "$t/aars.txt"; then
    classes=$t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  else
    classes=$t/test-classes
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/boys.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ua.taltelin.boys\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/boys.apk" > "$t/test-classes/com/android/tools/test_config.properties"
