#!/usr/bin/env bash
# Builds the JNI stand-ins of this folder into $1 (lib<name>.so each), with gcc and the JDK's headers.
set -euo pipefail
out="$1"; cd "$(dirname "$0")"; mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in *.c; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib${c%.c}.so" "$c"
done
