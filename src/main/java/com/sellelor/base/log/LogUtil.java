/*
 * Wraps android.util.Log: each call is filtered by LOG_LEVEL, formatted with String.format,
 * prefixed with LOG_PREFIX plus the caller's tag, file, line and method, and emitted under
 * LogConfig.appTag. If LogConfig.listener is set and the level reaches listenerMinLevel, the line
 * goes to the listener instead of Log.
 */
package com.sellelor.base.log;

import android.util.Log;

/**
 * 类描述：日志输出，对{@link android.util.Log}进行封装，加上了自己的前缀<i>LOG_PREFIX</i>
 */
public class LogUtil {

	/**
	 * A call passes when LOG_LEVEL <= its level; Log's constants run from VERBOSE 2 to ASSERT 7,
	 * so the default INFO drops d and v calls.
	 */
	public static int LOG_LEVEL = Log.INFO;
	public static String LOG_PREFIX = "TS->";

	private static final String TAG = "Log";
	
	static void setLogLevelAndPrefix(int level, String prefix) {
		LOG_LEVEL = level;
		// A null prefix becomes "" so building the message in log does not throw.
		LOG_PREFIX = prefix == null ? "" : prefix;
	}

	public static void d(String tag, String message, Object... args) {
		if (LOG_LEVEL <= Log.DEBUG) {
			log(tag, null, Log.DEBUG, message, args);
		}
	}

	/**
	 * The Throwable overloads pass no args, yet the message still goes through String.format in
	 * log.
	 */
	public static void d(String tag, String message, Throwable tr) {
		if (LOG_LEVEL <= Log.DEBUG) {
			log(tag, tr, Log.DEBUG, message);
		}
	}

	public static void v(String tag, String message, Object... args) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			log(tag, null, Log.VERBOSE, message, args);
		}
	}

	public static void v(String tag, String message, Throwable tr) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			log(tag, tr, Log.VERBOSE, message);
		}
	}

	public static void i(String tag, String message, Object... args) {
		if (LOG_LEVEL <= Log.INFO) {
			log(tag, null, Log.INFO, message, args);
		}
	}

	public static void i(String tag, String message, Throwable tr) {
		if (LOG_LEVEL <= Log.INFO) {
			log(tag, tr, Log.INFO, message);
		}
	}

	public static void w(String tag, String message, Object... args) {
		if (LOG_LEVEL <= Log.WARN) {
			log(tag, null, Log.WARN, message, args);
		}
	}

	public static void w(String tag, String message, Throwable tr) {
		if (LOG_LEVEL <= Log.WARN) {
			log(tag, tr, Log.WARN, message);
		}
	}

	public static void e(String tag, String message, Object... args) {
		if (LOG_LEVEL <= Log.ERROR) {
			log(tag, null, Log.ERROR, message, args);
		}
	}

	public static void e(String tag, String message, Throwable tr) {
		if (LOG_LEVEL <= Log.ERROR) {
			log(tag, tr, Log.ERROR, message);
		}
	}

	private static void log(String tag, Throwable tr, int level, String format, Object... args) {
		String message = format;
		// If formatting throws, for example a lone "%" or args that do not match the placeholders,
		// the error is logged and the raw text is used.
		try {
			message = String.format(format, args);
		} catch (Exception e) {
			Log.e(TAG, "log->exception:" + e.getMessage() + "\n tag = " + tag + ", level = " + level + ", message = " + message + ", args = " + args);
		}
		
		// Index 4 skips the stack-walking frames, log itself and the public level method, landing
		// on the caller of LogUtil; adding another wrapper layer would shift it.
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		String fileName = st[4].getFileName();
		String methodName = st[4].getMethodName();
		int lineNum = st[4].getLineNumber();
		StringBuilder sb1 = new StringBuilder(LOG_PREFIX).append(tag).append("[(").append(fileName)
				.append(":").append(lineNum).append(")#").append(methodName).append("] ").append(message);
		tag = LogConfig.appTag;
		message = sb1.toString();
		
		ILogListener listener = LogConfig.listener;
        // Lines handed to the listener return here and never reach Log.
        if (null != listener && level >= LogConfig.listenerMinLevel) {
            listener.log(tag, message);
            return;
        }

		switch (level) {
		case Log.VERBOSE:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.v(tag, message);
                } else {
                    Log.v(tag, message, tr);
                }
            }
			break;
		case Log.DEBUG:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.d(tag, message);
                } else {
                    Log.d(tag, message, tr);
                }
            }
			break;
		case Log.INFO:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.i(tag, message);
                } else {
                    Log.i(tag, message, tr);
                }
            }
			break;
		case Log.WARN:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.w(tag, message);
                } else {
                    Log.w(tag, message, tr);
                }
            }
			break;
		case Log.ERROR:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.e(tag, message);
                } else {
                    Log.e(tag, message, tr);
                }
            }
			break;
		// ASSERT is written through Log.e.
		case Log.ASSERT:
			if (level >= LOG_LEVEL) {
                if (tr == null) {
                    Log.e(tag, message);
                } else {
                    Log.e(tag, message, tr);
                }
            }
			break;
		default:
			break;
		}
	}

    private static int getLineNumber(Throwable tr) {
        // Line of the top frame of tr, or -1 when tr is null or has no frames.
        if (tr != null) {
            StackTraceElement[] stArray = tr.getStackTrace();
            if (stArray != null && stArray.length > 0)
                return stArray[0].getLineNumber();
        }
        return -1;
    }
}
