/*
 * Lets a loader hand back the Bundle of arguments it was built from.
 */
package com.zalrolia.minibus.task;

import android.os.Bundle;

public interface ArgsHolder {

	public Bundle getArgs();

}
