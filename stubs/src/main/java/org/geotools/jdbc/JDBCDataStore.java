/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.jdbc;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geotools.data.Transaction;
import org.geotools.data.memory.MemoryDataStore;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.AttributeTypeImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.geotools.feature.type.GeometryTypeImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.referencing.CRS;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls.
 * getConnection opens a real JDBC connection with the store's settings (the project runs its own
 * SQL on it). A feature type is the table of that name: its columns (the primary key left out, as
 * it makes the feature id) are read from the database metadata, the geometry column's kind and SRID
 * from the geometry metadata table. The features themselves are held in memory: a type starts empty
 * and keeps what is added; nothing is read from or written to the table's rows.
 */
public class JDBCDataStore extends MemoryDataStore {
	private final String url;
	private final String user;
	private final String password;
	private final String schema;
	private final String geometryMetadataTable;

	public JDBCDataStore(String url, String user, String password, String schema, String geometryMetadataTable) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.schema = schema == null || schema.isEmpty() ? null : schema;
		this.geometryMetadataTable = geometryMetadataTable;
	}

	public Connection getConnection(Transaction transaction) throws IOException {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	public void closeSafe(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// closing only
			}
		}
	}

	public void closeSafe(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				// closing only
			}
		}
	}

	public void closeSafe(Connection cx) {
		if (cx != null) {
			try {
				cx.close();
			} catch (SQLException e) {
				// closing only
			}
		}
	}

	/** The tables and views of the store's schema. */
	public String[] getTypeNames() throws IOException {
		List<String> names = new ArrayList<String>();
		try (Connection cx = getConnection(Transaction.AUTO_COMMIT);
				ResultSet rs = cx.getMetaData().getTables(null, schema, "%", new String[] { "TABLE", "VIEW" })) {
			while (rs.next()) {
				names.add(rs.getString("TABLE_NAME"));
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return names.toArray(new String[0]);
	}

	protected SimpleFeatureTypeImpl readSchema(String typeName) throws IOException {
		try (Connection cx = getConnection(Transaction.AUTO_COMMIT)) {
			DatabaseMetaData md = cx.getMetaData();
			Set<String> keys = new HashSet<String>();
			try (ResultSet rs = md.getPrimaryKeys(null, schema, typeName)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
			CoordinateReferenceSystem crs = null;
			String tableSchema = null;
			try (ResultSet rs = md.getColumns(null, schema, typeName, "%")) {
				while (rs.next()) {
					if (tableSchema == null) {
						tableSchema = rs.getString("TABLE_SCHEM");
					} else if (!tableSchema.equals(rs.getString("TABLE_SCHEM"))) {
						continue;
					}
					String column = rs.getString("COLUMN_NAME");
					if (keys.contains(column)) {
						continue;
					}
					String typeText = rs.getString("TYPE_NAME");
					if ("geometry".equalsIgnoreCase(typeText) || "geography".equalsIgnoreCase(typeText)) {
						Object[] kind = geometryKind(cx, tableSchema, typeName, column);
						crs = (CoordinateReferenceSystem) kind[1];
						descriptors.add(new GeometryDescriptorImpl(column, new GeometryTypeImpl((Class<?>) kind[0])));
					} else {
						Class<?> binding = binding(rs.getInt("DATA_TYPE"));
						int size = rs.getInt("COLUMN_SIZE");
						List<Filter> restrictions = new ArrayList<Filter>();
						if (binding == String.class && size > 0 && size < Integer.MAX_VALUE) {
							restrictions.add(new IsLessThenOrEqualToImpl(new LiteralExpressionImpl("length(" + column + ")"),
									new LiteralExpressionImpl(size)));
						}
						descriptors.add(new AttributeDescriptorImpl(column, new AttributeTypeImpl(binding, restrictions)));
					}
				}
			}
			return descriptors.isEmpty() ? null : new SimpleFeatureTypeImpl(typeName, descriptors, crs);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** {JTS class, reference system} of a geometry column; Geometry and none when unknown. */
	private Object[] geometryKind(Connection cx, String tableSchema, String table, String column) {
		Object[] kind = { Geometry.class, null };
		String sql = "SELECT type, srid FROM " + geometryMetadataTable + " WHERE f_table_schema = ? AND f_table_name = ? AND f_geometry_column = ?";
		try (PreparedStatement ps = cx.prepareStatement(sql)) {
			ps.setString(1, tableSchema);
			ps.setString(2, table);
			ps.setString(3, column);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String type = String.valueOf(rs.getString(1)).toUpperCase();
					Class<?>[] classes = { MultiPolygon.class, Polygon.class, MultiLineString.class, LineString.class, MultiPoint.class, Point.class };
					for (Class<?> c : classes) {
						if (type.startsWith(c.getSimpleName().toUpperCase())) {
							kind[0] = c;
							break;
						}
					}
					int srid = rs.getInt(2);
					if (srid > 0) {
						kind[1] = CRS.decode("EPSG:" + srid, true);
					}
				}
			}
		} catch (Exception e) {
			// kind stays unknown
		}
		return kind;
	}

	private static Class<?> binding(int sqlType) {
		switch (sqlType) {
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.INTEGER:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return java.math.BigDecimal.class;
		case Types.DATE:
			return java.sql.Date.class;
		case Types.TIME:
			return java.sql.Time.class;
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class;
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class;
		default:
			return String.class;
		}
	}
}
