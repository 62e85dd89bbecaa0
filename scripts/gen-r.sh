#!/bin/bash
# Unpacks each AAR, puts its classes on the class paths (target/classes), and makes R.java for the app and every AAR package that has resources (and com.google.firebase),
# the resource APK Robolectric reads, and Robolectric's test_config.properties.
set -e
t=$PWD/target
gen=$t/generated-sources/r
mkdir -p "$gen" "$t/test-classes/com/android/tools" "$t/aars" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$f" .aar)"
  [ "$f" -nt "$d" ] || continue
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$t/classes"; done
done
res="" pkgs="com.google.firebase"
for d in "$t"/aars/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mellavik.riroschool
PROPS
