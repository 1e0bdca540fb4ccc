#!/bin/sh
# Packages res/, assets/ and the manifest into $1/resources.ap_ with Debian's aapt, then checks that every
# resource id aapt assigns equals the id R.java of the sources gives the same name (res/values/public.xml pins them).
set -e
out=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aapt-r"
assets=; [ -d "$root/assets" ] && assets="-A $root/assets"
aapt package -f -M "$root/AndroidManifest.xml" -S "$root/res" $assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" -J "$out/aapt-r"
ids() { # type/name hex-id, one a line, from an R.java
  awk '/static final class/ {t=$5} /public static final int [A-Za-z0-9_]+ *=/ {
         sub(/;.*/, ""); split($0, a, "="); n=a[1]; sub(/.* /, "", n); v=a[2]; gsub(/ /, "", v);
         if (v !~ /^0x/) v = sprintf("0x%08x", v); print t "/" n, tolower(v) }' "$1" | sort
}
ids "$(find "$out/aapt-r" -name R.java)" > "$out/aapt-r/ids.txt"
ids "$root/src/main/java/com/example/android/notepad/R.java" > "$out/aapt-r/ids-src.txt"
bad=$(join "$out/aapt-r/ids.txt" "$out/aapt-r/ids-src.txt" | awk '$2 != $3')
if [ -n "$bad" ]; then echo "aapt ids differ from R.java (name aapt R.java):"; echo "$bad"; exit 1; fi
