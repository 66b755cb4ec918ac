package com.talrarex.util.extension.admProcess.changeUser;

import org.enhydra.shark.WfResourceImpl;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

/**
 * Zasob silnika (uzytkownik) tworzony i zapisywany dla podanego klucza, gdy silnik
 * jeszcze go nie zna.
 */
public class WfResourceExtendedImpl extends WfResourceImpl {

	public WfResourceExtendedImpl(SharkTransaction st, String resourceKey) throws BaseException {
		super(st, resourceKey);
	}
}
