#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt) into target/classes and compiles the
# app's resources with Debian's aapt into R sources and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; rm -rf "$out/aar" "$out/generated-sources/r"; mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
read -r -a aars <<< "$(tr ':' ' ' < "$out/aars.txt")" || true
res=(); pkgs=(); n=0
for aar in "${aars[@]}"; do
  n=$((n + 1)); dir="$out/aar/$n-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/app.ap_"
