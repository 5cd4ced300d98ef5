package standin;

/** The stand-in server's messages for issue 9: goods detail, reviews and the cart. */
final class Shopping {
	private Shopping() {
	}

	static void register(ApiServer s) {
	}
}
