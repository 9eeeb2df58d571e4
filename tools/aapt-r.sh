#!/bin/bash
# Makes R (target/generated-sources/r) and target/resources.ap_ from res/, the manifest and every AAR's res/.
set -euo pipefail
T=${1:-target}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
args=(-S res); pkgs=()
for d in "$T"/aar/*/; do
  d=${d%/}
  hasres=; if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then hasres=1; args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -n "$hasres" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case " ${pkgs[*]-} " in *" $p "*) ;; *) pkgs+=("$p");; esac
  fi
done
extra=(); if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay "${extra[@]}" -J "$T/generated-sources/r" -M AndroidManifest.xml \
  "${args[@]}" -I "$FW" -F "$T/resources.ap_" >/dev/null
