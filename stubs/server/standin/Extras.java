package standin;

/** The stand-in server's messages for issue 12: tickets, the lottery, feedback. */
final class Extras {
	private Extras() {
	}

	static void register(ApiServer s) {
	}
}
