package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import java.util.Date;

/** The code a token shows at a time (its clock not offset), as the token administration computes it. */
public final class Tokencodes {

	private Tokencodes() {
	}

	public static String at(Token token, Date when) {
		// Whole minutes since the epoch: 120000 ms gives interval 2. Any time within the same
		// minute gives the same code for a seed.
		return TokenAdministration.code(token.getSeed(), when.getTime() / 60000L);
	}
}
