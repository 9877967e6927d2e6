// Stand-in for Mojang's com.mojang.logging.LogUtils: a small logger printing to standard error.
package com.mojang.logging;

public final class LogUtils {
    private LogUtils() {}

    public static Logger getLogger() { return Logger.INSTANCE; }

    /** Formats "{}" placeholders like SLF4J; a trailing Throwable argument is printed with its stack trace. */
    public static final class Logger {
        static final Logger INSTANCE = new Logger();
        private Logger() {}

        public void warn(String message, Object... args) { log("WARN", message, args); }
        public void error(String message, Object... args) { log("ERROR", message, args); }
        /**
         * Debug messages are always dropped here, while an SLF4J logger prints them when debug is
         * enabled.
         */
        public void debug(String message, Object... args) {}

        private static void log(String level, String message, Object[] args) {
            StringBuilder out = new StringBuilder();
            int arg = 0, from = 0;
            for (int at; (at = message.indexOf("{}", from)) >= 0 && arg < args.length; from = at + 2) {
                out.append(message, from, at).append(args[arg++]);
            }
            out.append(message.substring(from));
            System.err.println("[" + level + "] " + out);
            if (args.length > arg && args[args.length - 1] instanceof Throwable t) t.printStackTrace();
        }
    }
}
