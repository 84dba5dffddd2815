// Stand-in for Realm's io.realm.KeyDataRealmProxy, for runs on the JVM (see README).
package io.realm;

/**
 * Only named by KeyData's @Parcel implementations; the stand-in never creates proxies.
 */
public class KeyDataRealmProxy extends com.belvatix.webdict.KeyData {
}
