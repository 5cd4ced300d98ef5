package standin;

/** The stand-in server's messages for issue 11: wallet, bank cards and coupons. */
final class Wallet {
	private Wallet() {
	}

	static void register(ApiServer s) {
	}
}
