/* Stand-in for the game's native library (libgame.so, the Cocos2d-x engine and the Lua game):
   empty, so that Queen's System.loadLibrary("game") succeeds here. */
