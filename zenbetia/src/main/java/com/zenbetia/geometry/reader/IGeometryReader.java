package com.zenbetia.geometry.reader;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

import java.sql.ResultSet;

/**
 * Reads a database's own geometry value (as the feature class of that database selects it) into
 * a Geometry. A null value gives null.
 */
public interface IGeometryReader {

	Geometry read(byte[] bytes) throws EcityException;

	Geometry read(Object value) throws EcityException;

	Geometry read(ResultSet rs, int column) throws EcityException;

	Geometry read(ResultSet rs, String column) throws EcityException;
}
