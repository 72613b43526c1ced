package app.result2

/** Outcome of a block run with a fallback: [Success] with its value or [Failure] with what it threw. */
internal sealed class Result
