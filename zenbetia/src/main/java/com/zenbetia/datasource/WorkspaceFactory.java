/*
 * Chooses a workspace implementation by class name from the connection mode and database type,
 * then creates it by reflectively calling that class's static getInstance with the connection. The
 * mode is compared case-insensitively, so GDB and gdb pick the same branch. invokeStaticMethod
 * performs the reflective lookup and call, and getWorkspace turns every reflective failure into an
 * EcityException that names the class it tried.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WorkspaceFactory {

	public static IWorkspace getWorkspace(ConnectionProperty conn)
			throws EcityException {
		String strConnectionClass = "";
		String strConnectionFunction = "getInstance";
		IWorkspace objWork = null;
		// conn.connectionmode is read without a null check, so it must be set before this call.
		DB_INFO dbInfo = conn.dbInfo;

		if (conn.connectionmode.equalsIgnoreCase("gdb")) {

			if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypeSql) {
				strConnectionClass = "com.zenbetia.datasource.SqlWorkspace";
			} else if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypeOracle) {
				strConnectionClass = "com.zenbetia.datasource.OracleWorkspace";
			} else if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypePostgresql) {
				strConnectionClass = "com.zenbetia.datasource.PostgreWorkspace";
			} else if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypeMysql) {
				strConnectionClass = "com.zenbetia.datasource.MySqlWorkspace";
			}
		} else if (conn.connectionmode.equalsIgnoreCase("sdegdb")) {
			
			if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypeSql) {
				strConnectionClass = "com.zenbetia.datasource.SdeSqlWorkspace";
			} else if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypeOracle) {
				strConnectionClass = "com.zenbetia.datasource.SdeOracleWorkspace";
			} else if (dbInfo.getDatabaseType() == EnumDbType.EnumDbTypePostgresql) {
				strConnectionClass = "com.zenbetia.datasource.SdePostgreWorkspace";
			}
		}
		// An unmatched mode or type leaves the class name empty, so Class.forName fails. That and
		// every other reflective failure is thrown as an EcityException with its cause.
		try {
			// An exception thrown inside getInstance itself arrives wrapped in
			// InvocationTargetException and is rethrown below with that wrapper as its cause.
			objWork = (IWorkspace) invokeStaticMethod(strConnectionClass,
					strConnectionFunction, new Object[] { conn });

		} catch (SecurityException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		} catch (IllegalArgumentException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		} catch (ClassNotFoundException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		} catch (NoSuchMethodException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		} catch (IllegalAccessException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		} catch (InvocationTargetException e) {
			throw new EcityException(e, "Cannot create workspace " + strConnectionClass);
		}

		return objWork;
	}

	public static Object invokeStaticMethod(String listenerClass,
			String methodName, Object[] args) throws ClassNotFoundException,
			SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Class newoneClass = Class.forName(listenerClass);

		// Parameter types come from each argument's runtime class, and getMethod needs an exact
		// public match, so getInstance must declare exactly that class; passing a subclass of
		// ConnectionProperty ends in NoSuchMethodException. A null argument fails here on
		// getClass.
		Class[] argsClass = new Class[args.length];

		for (int i = 0, j = args.length; i < j; i++) {
			argsClass[i] = args[i].getClass();
		}
		Method method = newoneClass.getMethod(methodName, argsClass);
		// The null receiver works because the target method is static; invoke returns whatever
		// getInstance returns, and the caller casts it to IWorkspace.
		return method.invoke(null, args);
	}
}
