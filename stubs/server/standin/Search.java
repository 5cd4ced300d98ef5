package standin;

/** The stand-in server's messages for issue 7: the category tab, all categories and goods search. */
final class Search {
	private Search() {
	}

	static void register(ApiServer s) {
	}
}
