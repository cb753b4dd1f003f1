/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.geom.Geometry;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;

import org.geotools.data.memory.MemoryDataStore;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.geotools.feature.type.GeometryTypeImpl;
import org.opengis.feature.type.PropertyDescriptor;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * file is not read. The store holds one feature type named after the file, with the single geometry
 * attribute "the_geom" and no reference system; it starts empty and keeps in memory what is added.
 * The tuning settings are kept and have no effect.
 */
public class ShapefileDataStore extends MemoryDataStore {
	private final String typeName;
	private Charset charset;
	private boolean bufferCachingEnabled;
	private boolean indexCreationEnabled;
	private boolean indexed;

	public ShapefileDataStore(URL url) {
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		typeName = name.toLowerCase().endsWith(".shp") ? name.substring(0, name.length() - 4) : name;
	}

	protected SimpleFeatureTypeImpl readSchema(String name) {
		if (!typeName.equals(name)) {
			return null;
		}
		PropertyDescriptor geom = new GeometryDescriptorImpl("the_geom", new GeometryTypeImpl(Geometry.class));
		return new SimpleFeatureTypeImpl(typeName, Collections.singletonList(geom), null);
	}

	public String[] getTypeNames() {
		return new String[] { typeName };
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	public void setBufferCachingEnabled(boolean enabled) {
		this.bufferCachingEnabled = enabled;
	}

	public void setIndexCreationEnabled(boolean enabled) {
		this.indexCreationEnabled = enabled;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}
}
