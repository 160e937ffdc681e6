#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R with aapt.
set -e
t=$1
rm -rf "$t/aars"; mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r"
libres=(); pk=()
for a in "$t"/aar/*.aar; do
  d="$t/aars/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qq -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  [ -d "$d/res" ] && libres+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)"
