/*
 * Maps a SIP status code to its reason phrase. Codes in the table get their exact phrase, and any
 * other code gets a generic phrase picked from its hundreds range.
 */
package com.zenlalio.mrec.ysip.stack.sip.message;

/** Reason phrases of SIP status codes (RFC 3261 §21). */
public class StatusCodes {

    public static String reasonOf(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 202: return "Accepted";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 481: return "Call/Transaction Does Not Exist";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Server Internal Error";
            case 503: return "Service Unavailable";
            // Unlisted codes are sorted by range. For example, 302 is not below 300 but is below
            // 400, so it gives "Redirection", while 199 gives "Progress". Codes of 600 and above
            // give "Global Failure", and negative codes fall into "Progress".
            default: return code < 200 ? "Progress" : code < 300 ? "OK" : code < 400 ? "Redirection"
                    : code < 500 ? "Client Error" : code < 600 ? "Server Error" : "Global Failure";
        }
    }
}
