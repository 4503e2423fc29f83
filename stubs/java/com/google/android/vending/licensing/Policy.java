// Stand-in for the licensing library's Policy (not served by any registry here): turns the
// licence server's answers into an allow or refuse decision.
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 256;
	int NOT_LICENSED = 561;
	int RETRY = 291;

	void processServerResponse(int response);

	boolean allowAccess();
}
