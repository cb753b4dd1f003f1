/*
 * Reads each database setting once, when the class loads, from an environment variable, and falls
 * back to a fixed default when the variable is unset or empty.
 */
package com.zenbetia;

/**
 * Database settings of the tests: environment settings with defaults for this machine.
 */
public final class TestDb {

	public static final String HOST = env("ZB_DB_HOST", "127.0.0.1");
	public static final String PG_PORT = env("ZB_PG_PORT", "5432");
	public static final String MYSQL_PORT = env("ZB_MYSQL_PORT", "3306");
	public static final String USER = env("ZB_DB_USER", "zenbetia");
	public static final String PASSWORD = env("ZB_DB_PASSWORD", "zenbetia");
	public static final String NAME = env("ZB_DB_NAME", "zenbetia_test");

	private TestDb() {
	}

	/**
	 * An empty value counts as unset, so ZB_DB_HOST set to nothing still gives the default host.
	 */
	private static String env(String name, String def) {
		String v = System.getenv(name);
		return v == null || v.isEmpty() ? def : v;
	}
}
