// Stand-in for the Easemob chat SDK 2.x interface com.easemob.EMConnectionListener. The app only
// declares a field of this type, so it has no methods here.
package com.easemob;

public interface EMConnectionListener {
}
