/*
 * Builds SessionDescriptions by intersecting media descriptions. negotiateMedia walks the answerMD
 * entries, pairs each with the same-named media entry of the answer description, intersects their
 * formats and attributes, and rebuilds that description around the results. filterAttribute
 * narrows a description to the entries holding one named attribute. Both methods return a new
 * SessionDescription built from their input and share no state.
 */
package com.zenlalio.mrec.ysip.rtsp.parse;

import android.util.Log;

import com.zenlalio.mrec.ysip.core.sdp.MediaAttribute;
import com.zenlalio.mrec.ysip.core.sdp.MediaDescription;
import com.zenlalio.mrec.ysip.core.sdp.MediaLine;
import com.zenlalio.mrec.ysip.core.sdp.SessionDescription;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Offer/Answer-Model negotiatior
 */
public class SdpNegotiator {
    /**
     * Negotiate media information(common)
     */

    public static SessionDescription negotiateMedia(SessionDescription answer, Vector<MediaDescription> answerMD) {
        // Collects the surviving descriptions in answerMD order; a null answerMD leaves it empty,
        // so the result carries no media at all.
        Vector newAnswerMD = new Vector();

        if (null != answerMD) {
            Enumeration it = answerMD.elements();
            while (it.hasMoreElements()) {
                MediaDescription ansMD = (MediaDescription) it.nextElement();
                // Entries of answerMD whose media name has no counterpart in answer are dropped.
                MediaDescription offMD =
                        answer.getMediaDescription(ansMD.getMediaLine().getMedia());
                if (offMD != null) {
                    Vector alist = ansMD.getAttributes();
                    Vector ulist = offMD.getAttributes();
                    MediaLine ansMediaLine = offMD.getMediaLine();

                    // Keeps the formats present in both lines, in the answer description's order:
                    // [96, 97, 98] against answerMD's [98, 96] gives [96, 98].
                    Vector newNumberFormat = new Vector(
                            ansMediaLine.getFormats());
                    newNumberFormat.retainAll(ansMD.getMediaLine().getFormats());
                    // When either side has no attributes, the matched entry is passed through
                    // unchanged, formats included, at the else branch.
                    if (alist.size() != 0 && ulist.size() != 0) {
                        Vector newAttr = new Vector();
                        // Each answerMD attribute keeps at most one attribute of the matched
                        // entry, the first with the same name whose value also matches; the
                        // matched entry's attribute, not the answerMD one, is stored.
                        for (Enumeration e = alist.elements(); e.hasMoreElements(); ) {
                            MediaAttribute a = (MediaAttribute) e.nextElement();
                            String name = a.getName();
                            String aValue = a.getValue();
                            for (Enumeration e2 = ulist.elements(); e2
                                    .hasMoreElements(); ) {
                                MediaAttribute a2 = (MediaAttribute) e2
                                        .nextElement();
                                String name2 = a2.getName();
                                String aValue2 = a2.getValue();
                                if (name2.equals(name) && aValue2 == null
                                        && aValue == null) {
                                    newAttr.addElement(a2);
                                    break;
                                } else if (name2.equals(name) && aValue2 != null
                                        && aValue != null
                                        && aValue2.equalsIgnoreCase(aValue)) {
                                    newAttr.addElement(a2);
                                    break;
                                } else if (newAttr.size() < 1 && name2.equals(name)
                                        && aValue != null) {
                                    if (aValue.toLowerCase().contains(
                                            "h264/90000")
                                            && aValue2.toLowerCase().contains(
                                            "h264/90000")) {
                                        newAttr.addElement(a2);
                                        break;
                                    }
                                }
                            }
                        }

                        String mediaName = ansMD.getMediaLine()
                                .getMedia();
                        String lowerName = mediaName.toLowerCase();
                        boolean hasFR = false;
                        // video without a framerate attribute gets a default of 25
                        if (lowerName.startsWith("video")) {
                            for (int i = 0; i < newAttr.size(); ++i) {
                                if (((MediaAttribute) newAttr.elementAt(i)).getName()
                                        .equalsIgnoreCase("framerate")) {
                                    hasFR = true;
                                    break;
                                }
                            }

                            if (!hasFR) {
                                newAttr.add(new MediaAttribute("framerate", "25"));
                            }
                        }

                        // Rebuilt from the matched line's media, port and transport but carrying
                        // only the intersected formats.
                        MediaLine newMediaLine = new MediaLine(ansMediaLine.getMedia(), ansMediaLine.getPort(), 0,
                                ansMediaLine.getTransport(), newNumberFormat);

                        // Video entries always hold at least a framerate here, so they are kept;
                        // audio without matched attributes is kept only if some format survived,
                        // and other media with no match is dropped.
                        if (newAttr.size() > 0) {
                            newAnswerMD.addElement(new MediaDescription(newMediaLine, offMD.getConnection(),
                                    newAttr));
                        }
                        else if (newMediaLine.getMedia().startsWith("audio")) {
                            if (newNumberFormat.size() > 0) {
                                newAnswerMD.addElement(new MediaDescription(newMediaLine, offMD
                                        .getConnection(), newAttr));
                            }
                        }

                    } else {
                        newAnswerMD.addElement(offMD);
                    }

                    // A y or f field on the answerMD entry appends a separate description holding
                    // just those fields, even when the negotiated entry itself was dropped.
                    if (ansMD.getYField() != null || ansMD.getFField() != null) {
                        Log.e("YL-SdpTools", "y-->" + ansMD.getYField() + "f-->" + ansMD.getFField());

                        newAnswerMD.addElement(new MediaDescription(ansMD.getYField(), ansMD.getFField()));
                    }

                }
            }
        }
        /**
		 * Intersect and assemble media description
		 */
        SessionDescription newAnswer = new SessionDescription(answer);
        // The copy's media list is replaced wholesale, so entries of answer that no answerMD entry
        // named do not appear in the result.
        newAnswer.clearMediaDescriptions();
        newAnswer.addMediaDescriptions(newAnswerMD);
        return newAnswer;
    }

    /**
     * Keeps only the media descriptions that carry the given attribute,
     * each reduced to that attribute.
     */
    @SuppressWarnings("rawtypes")
    public static SessionDescription filterAttribute(SessionDescription offer, String filter) {
        Vector newAnswerMD = new Vector();
        for (Enumeration h = offer.getMediaDescriptions().elements(); h.hasMoreElements(); ) {
            MediaDescription ansMD = (MediaDescription) h
                    .nextElement();
            // Entries lacking the named attribute are skipped; kept ones reuse the source media
            // line and connection.
            MediaAttribute fAttribute = ansMD.getAttribute(filter);
            if (null != fAttribute) {
                MediaDescription md = new MediaDescription(ansMD.getMediaLine(), ansMD
                        .getConnection(), fAttribute);
                newAnswerMD.addElement(md);
            }
        }

        SessionDescription newOffer = new SessionDescription(offer);
        newOffer.clearMediaDescriptions();
        newOffer.addMediaDescriptions(newAnswerMD);

        return newOffer;
    }

}
