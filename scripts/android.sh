#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here (see ../README.md).
#   unpack TARGET         each AAR in TARGET/aars: its classes into TARGET/classes (androidx.test:monitor's and
#                         androidx.tracing's into TARGET/test-monitor), the rest into TARGET/aar/NAME for aapt
#   aapt TARGET AARTARGET links src/main/res with the AARs' res: R.java into TARGET/generated-sources/r,
#                         TARGET/resources.ap_, and Robolectric's test_config.properties
set -euo pipefail
shopt -s nullglob
root=$(cd "$(dirname "$0")/.." && pwd)
case "$1" in
unpack)
  t=$2
  rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-monitor"
  for a in "$t"/aars/*.aar; do
    n=$(basename "$a" .aar) && d="$t/aar/$n" && out="$t/classes"
    if [[ $n == monitor-* || $n == tracing-* ]]; then out="$t/test-monitor"; fi
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done
    # aapt v1 rejects <id name="x"/>
    for v in "$d"/res/values/*.xml; do sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$v"; done
  done ;;
aapt)
  t=$2 && x=$3 && res=(-S "$root/src/main/res") && pk=()
  for d in "$x"/aar/*; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    # an AAR whose classes use an R (R.txt lists its fields) gets one in its own package
    if [ -s "$d/R.txt" ]; then pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
  mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --custom-package com.landeria.gameapp \
    --extra-packages "$(IFS=:; echo "${pk[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.landeria.gameapp\n' \
    "$root/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties" ;;
esac
