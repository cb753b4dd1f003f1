/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.HashSet;
import java.util.Set;

import org.opengis.feature.Feature;
import org.opengis.filter.Id;
import org.opengis.filter.identity.Identifier;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: passes
 * features whose id is one of the given ids.
 */
public class FidFilterImpl implements Id {
	private final Set<String> idTexts = new HashSet<String>();

	public FidFilterImpl(Set<Identifier> ids) {
		for (Identifier id : ids) {
			idTexts.add(String.valueOf(id.getID()));
		}
	}

	public boolean evaluate(Object object) {
		return object instanceof Feature && idTexts.contains(((Feature) object).getIdentifier().getID());
	}

	public String toString() {
		return "[ fid in " + idTexts + " ]";
	}
}
