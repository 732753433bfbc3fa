package server;

/**
 * The upgrade notice: GET .../app/&lt;package&gt;/{google|amazon}/notice.xml. It answers
 * data/notice.xml, unless a test set its own notice.
 */
public class Notice {

	private String override;

	Notice(LocalServer server) {
		server.page("/mobilesvc/adlibsvc/app/", new LocalServer.Page() {
			public Reply handle(Call call) throws Exception {
				if (!call.path.endsWith("/notice.xml"))
					return Reply.status(404);
				if (override != null)
					return Reply.xml(override);
				return Reply.file(server.data.file("notice.xml"), "text/xml");
			}
		});
		server.notice = this;
	}

	/** A test's own notice: the build it announces and whether the app may go on. */
	public void set(int build, boolean mayBypass) {
		override = new Out().open("notice").leaf("build", build).leaf("bodyurl", LocalServer.BASE + "pages/notice.htm")
				.leaf("maybypass", mayBypass).close("notice").toString();
	}

	public void reset() {
		override = null;
	}
}
