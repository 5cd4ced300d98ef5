package standin;

/** The stand-in server's messages for issue 8: users, login, registration, passwords, the personal centre and addresses. */
final class Accounts {
	private Accounts() {
	}

	static void register(ApiServer s) {
	}
}
