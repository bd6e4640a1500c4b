/* Stand-in for the MSA device-ID SDK's native library libmsaoaidsec: no code. The build compiles it with gcc
 * so that GameApplication's System.loadLibrary("msaoaidsec") loads. */
