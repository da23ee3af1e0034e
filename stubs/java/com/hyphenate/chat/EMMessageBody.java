// Stand-in for the Hyphenate chat SDK's EMMessageBody (com.hyphenate, not served by any registry).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
