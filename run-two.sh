#!/bin/bash
# Starts two emulators, each in its own window, for a two-player game over
# BlueCove's Bluetooth emulator on this machine.
# The first holds the emulator's registry (RMI, port $BT_PORT, default 8090):
# it is up once the first window opens Bluetooth, so in the first window choose
# "2 người chơi" > "Tạo trò chơi"; the second window then starts: "2 người chơi" >
# "Tham gia trò chơi". Extra JVM options for both come in JAVA_OPTS.
# Where there is no display: xvfb-run -a -s "-screen 0 1000x700x24" ./run-two.sh
set -e
cd "$(dirname "$0")"
PORT="${BT_PORT:-8090}"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryPort=$PORT"

JAVA_OPTS="$JAVA_OPTS $BT -Dbluecove.emu.rmiRegistry=true" ./run.sh &
FIRST=$!
trap 'kill $FIRST $SECOND 2>/dev/null' INT TERM

echo "run-two: in the first window choose 2 người chơi > Tạo trò chơi;" \
     "the second window starts when its Bluetooth registry (port $PORT) is up"
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do
  kill -0 $FIRST 2>/dev/null || exit 1
  sleep 1
done

SKIP_BUILD=1 JAVA_OPTS="$JAVA_OPTS $BT" ./run.sh &
SECOND=$!
# with xdotool at hand, the second window goes beside the first
if command -v xdotool >/dev/null 2>&1; then
  for i in $(seq 30); do
    W=$(xdotool search --all --pid $SECOND --name MicroEmulator 2>/dev/null | head -1)
    if [ -n "$W" ]; then xdotool windowmove "$W" 300 0 || true; break; fi
    sleep 1
  done
fi
wait
