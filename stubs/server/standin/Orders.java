package standin;

/** The stand-in server's messages for issue 10: orders and payment. */
final class Orders {
	private Orders() {
	}

	static void register(ApiServer s) {
	}
}
