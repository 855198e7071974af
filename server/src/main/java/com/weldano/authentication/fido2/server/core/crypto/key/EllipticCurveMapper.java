/*
 * Translates between COSE curve identifiers and ECKeyUtil.EllipticCurve in both directions, using
 * two unmodifiable EnumMaps built when the class loads. The reverse map is derived from the
 * forward one, so CURVE_MAP has to be initialized first. A lookup for a curve that is not mapped
 * returns null.
 */
package com.weldano.authentication.fido2.server.core.crypto.key;

import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class EllipticCurveMapper {
    private static final Map<COSEEllipticCurve, ECKeyUtil.EllipticCurve> CURVE_MAP = createCurveMap();

    /**
     * Must stay below CURVE_MAP: static fields initialize in textual order, and
     * createReverseCurveMap reads CURVE_MAP, which would still be null.
     */
    private static final Map<ECKeyUtil.EllipticCurve, COSEEllipticCurve> REVERSE_CURVE_MAP = createReverseCurveMap();

    /**
     * Returns null for a COSE curve with no entry, and callers have to handle that.
     */
    public static ECKeyUtil.EllipticCurve getEllipticCurve(COSEEllipticCurve coseEllipticCurve) {
        return CURVE_MAP.get(coseEllipticCurve);
    }

    public static COSEEllipticCurve getCOSEEllipticCurve(ECKeyUtil.EllipticCurve ellipticCurve) {
        return REVERSE_CURVE_MAP.get(ellipticCurve);
    }

    private static Map<COSEEllipticCurve, ECKeyUtil.EllipticCurve> createCurveMap() {
        Map<COSEEllipticCurve, ECKeyUtil.EllipticCurve> curveMap =
                new EnumMap<>(COSEEllipticCurve.class);
        curveMap.put(COSEEllipticCurve.P256, ECKeyUtil.EllipticCurve.SECP256R1);
        curveMap.put(COSEEllipticCurve.P384, ECKeyUtil.EllipticCurve.SECP384R1);
        curveMap.put(COSEEllipticCurve.P521, ECKeyUtil.EllipticCurve.SECP521R1);
        curveMap.put(COSEEllipticCurve.ED25519, ECKeyUtil.EllipticCurve.ED25519);
        curveMap.put(COSEEllipticCurve.ED448, ECKeyUtil.EllipticCurve.ED448);
        // All five keys and values are distinct, so the mapping is one-to-one and can be inverted
        // without losing entries.
        return Collections.unmodifiableMap(curveMap);
    }

    private static Map<ECKeyUtil.EllipticCurve, COSEEllipticCurve> createReverseCurveMap() {
        Map<ECKeyUtil.EllipticCurve, COSEEllipticCurve> reverseCurveMap =
                new EnumMap<>(ECKeyUtil.EllipticCurve.class);
        for (Map.Entry<COSEEllipticCurve, ECKeyUtil.EllipticCurve> entry : CURVE_MAP.entrySet()) {
            // Each forward pair is flipped, so all five EllipticCurve constants map back to their
            // COSE curve.
            reverseCurveMap.put(entry.getValue(), entry.getKey());
        }
        return Collections.unmodifiableMap(reverseCurveMap);
    }
}
