// Stand-in for the Hyphenate chat SDK's EMContactListener (com.hyphenate, not served by any registry).
package com.hyphenate;

public interface EMContactListener {
    void onContactAdded(String username);
}
