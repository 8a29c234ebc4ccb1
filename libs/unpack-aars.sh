#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied: its classes.jar into target/classes (this module's output,
# which the reactor hands to 001_com), its res/ and AndroidManifest.xml into target/aar/<name>/ for aapt.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml classes.jar -d "$dir" 2>/dev/null || true
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
    rm "$dir/classes.jar"
  fi
done
