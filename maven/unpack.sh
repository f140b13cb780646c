#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: classes into $1/classes (the module's
# output, which the reactor hands to the app), res/, R.txt and the manifest into $1/aar/<name> for aapt.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  # aapt 1 wants <item type="id"> where newer AARs write <id>
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' {} +
  fi
  rm -rf "$dir/classes.jar" "$dir/libs"
done
