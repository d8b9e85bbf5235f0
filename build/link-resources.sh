#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin at generate-sources): the AndroidX AARs that Maven copied
# to target/aar give their classes to target/classes, and Debian's aapt links their resources with
# the app's into target/app.ap_ and the R classes in target/generated-sources/r. Robolectric reads
# assets from that file only, so the tests' assets go into it beside the app's.
set -euo pipefail
framework=$1
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/aar-x target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
for dir in src/main/assets src/test/assets; do
  if [ -d "$dir" ]; then assets+=(-A "$dir"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J target/generated-sources/r -F target/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
