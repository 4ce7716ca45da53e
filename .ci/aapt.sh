#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar: their classes go to target/classes, their
# resources join the app's in one aapt run that makes every R class and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-x
res=() pkgs=com.zalralor.devpackage:com.yalantis.ucrop
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
# test-scope AARs (Robolectric's androidx.test monitor): classes only, for the tests
mkdir -p target/test-classes
for aar in target/test-aar/*.aar; do
  [ -f "$aar" ] && unzip -p "$aar" classes.jar > target/test-aar.jar && unzip -qo target/test-aar.jar -d target/test-classes
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
