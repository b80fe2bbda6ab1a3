/*
 * Stand-in for the app's service, for local runs and tests only; it is not the real service. This
 * class serves the web side the service's answers point at: plain HTML pages (EULA, forgot
 * password, My Folder, My CME, CE test / CME evaluation, tools index, PubMed and trial pages, drug
 * interactions, content pages), generated PNG images and small generated PDFs. Pages for a user take
 * LocalId and McId from the query, as the app sends them; any SessionId is accepted.
 */
package com.zenvelin.inpractice.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class StubPages {
	private static final String HTML = "text/html; charset=utf-8";
	private static final String B = StubServer.BASE;

	private final StubServer server;
	private final StubData data;

	StubPages(StubServer server) {
		this.server = server;
		this.data = server.data;
	}

	/** path is the decoded request path, e.g. /pubmed/90000001.aspx */
	Object[] page(String path, Map<String, String> q) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		if (name.startsWith("~/"))
			name = name.substring(2);
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".png"))
			return StubServer.reply(200, "image/png", png(lower));
		if (lower.endsWith(".pdf"))
			return pdf(name.substring(0, name.length() - 4));
		if (lower.endsWith(".aspx"))
			lower = lower.substring(0, lower.length() - 5);
		ObjectNode user = server.user(q.get("McId"), q.get("LocalId"));
		if (user != null && q.get("LocalId") != null && !q.get("LocalId").equals(StubData.str(user, "LocalUserId")))
			user = null;

		switch (lower) {
			case "":
				return index();
			case "return":
				return ok("Done", "<p>You can go back to the app.</p>");
			case "register":
				return ok("Register", StubData.str(data.service, "RegistrationText"));
			case "forgotpassword":
				return forgotPassword(q.get("userName"));
			case "medcalcdisclaimer":
				return ok("Calculator disclaimer", "<p>Calculators of this stand-in are samples for tests. They are not clinical advice.</p>");
			case "tools":
				return tools();
			case "eula":
				return user == null ? denied() : eula(q);
			case "eulaaccept":
				return user == null ? denied() : eulaAccept(user);
			case "euladeclined":
				return ok("Licence not accepted", "<p>The app cannot be used without accepting the licence.</p>");
			case "myfolder":
				return user == null ? denied() : myFolder(user);
			case "mycme":
				return user == null ? denied() : myCme(user);
			case "mysubscriptions":
				return user == null ? denied() : mySubscriptions(user);
			case "test":
			case "eval":
				return user == null ? denied() : credit(user, q, lower.equals("test") ? "CE test" : "CME evaluation");
			default:
				break;
		}
		if (lower.startsWith("pubmed/"))
			return article(lower.substring("pubmed/".length()));
		if (lower.startsWith("trials/"))
			return trial(lower.substring("trials/".length()));
		if (lower.startsWith("education/"))
			return leaflet(lower);
		StubData.Entry e = data.urls.get(lower);
		if (e == null)
			return notFound();
		if (!server.canRead(e, user))
			return reply(403, "Subscription required", "<p>Sign in from the app with a subscription that includes this content.</p>");
		if (e.kind.equals("drug") && q.containsKey("InteractionId"))
			return interaction(e, q.get("InteractionId"));
		return content(e);
	}

	// ---- pages ----

	private Object[] index() {
		StringBuilder body = new StringBuilder("<p>Stand-in for the app's service, for local runs and tests only.</p><ul>");
		for (JsonNode product : data.products)
			body.append("<li>").append(StubData.escape(StubData.str(product, "Title"))).append(" (").append(StubData.escape(StubData.str(product, "Id"))).append(")</li>");
		return ok("InPractice stand-in", body.append("</ul>").toString());
	}

	private Object[] forgotPassword(String userName) {
		if (userName == null || userName.isEmpty())
			return ok("Forgot password", "<form method=\"get\" action=\"" + B + "ForgotPassword.aspx\"><p>User name <input name=\"userName\"></p><p><input type=\"submit\" value=\"Send\"></p></form>");
		ObjectNode user = server.userByName(userName);
		if (user == null)
			return ok("Forgot password", "<p>There is no account named " + StubData.escape(userName) + ".</p><p><a href=\"" + B + "ForgotPassword.aspx\">Try again</a></p>");
		String mail = StubData.str(user, "Email");
		String masked = mail.charAt(0) + "***" + mail.substring(mail.indexOf('@'));
		return ok("Forgot password", "<p>The account " + StubData.escape(StubData.str(user, "UserName")) + " uses " + StubData.escape(masked)
				+ ". The stand-in sends no e-mail.</p><p><a href=\"" + B + "Return.aspx\">Back to the app</a></p>");
	}

	private Object[] tools() {
		StringBuilder body = new StringBuilder("<ul>");
		for (StubData.Entry tool : data.ofKind("tool"))
			body.append("<li><a href=\"tool:").append(StubData.escape(StubData.str(tool.node, "ItemUrl"))).append("\">")
					.append(StubData.escape(StubData.str(tool.node, "Title"))).append("</a> - ").append(StubData.escape(StubData.str(tool.node, "Summary"))).append("</li>");
		return ok("Decision tools", body.append("</ul>").toString());
	}

	private Object[] eula(Map<String, String> q) {
		String ids = "LocalId=" + enc(q.get("LocalId")) + "&McId=" + enc(q.get("McId")) + "&SessionId=" + enc(q.get("SessionId"));
		return ok(StubData.str(data.service, "EulaTitle"), StubData.str(data.service, "EulaText")
				+ "<p><a href=\"" + B + "EulaAccept.aspx?" + ids + "\">I accept</a> &nbsp; <a href=\"" + B + "EulaDeclined.aspx\">I do not accept</a></p>");
	}

	/** Records the acceptance, then goes on to RedirectUrl, where the app notices it. */
	private Object[] eulaAccept(ObjectNode user) {
		server.eulaAccepted.add(StubServer.key(user));
		String target = B + "Return.aspx?accepted=true";
		return ok("Licence accepted", "<p>Thank you. <a id=\"next\" href=\"" + target + "\">Continue</a></p><script>location.replace('" + target + "');</script>");
	}

	private Object[] myFolder(ObjectNode user) {
		StringBuilder body = new StringBuilder("<h3>Bookmarks</h3>");
		Set<String> marks = server.bookmarks.get(StubServer.key(user));
		body.append(links(marks, "bookmark:", "No bookmarks yet."));
		body.append("<h3>Recently viewed</h3>");
		List<String> views = server.pageViews.get(StubServer.key(user));
		Set<String> recent = new LinkedHashSet<String>();
		if (views != null) {
			for (int i = views.size() - 1; i >= 0 && recent.size() < 10; i--)
				recent.add(views.get(i));
		}
		body.append(links(recent, "bookmark:", "Nothing viewed yet."));
		return ok("My Folder", body.toString());
	}

	private String links(Set<String> ids, String scheme, String empty) {
		if (ids == null || ids.isEmpty())
			return "<p>" + empty + "</p>";
		StringBuilder list = new StringBuilder("<ul>");
		for (String id : ids) {
			StubData.Entry e = data.items.get(StubData.key(id));
			String title = e == null ? id : StubData.str(e.node, "Title");
			String link = e != null && e.kind.equals("drug") ? "drug:" : scheme;
			list.append("<li><a href=\"").append(link).append(StubData.escape(id)).append("\">").append(StubData.escape(title)).append("</a></li>");
		}
		return list.append("</ul>").toString();
	}

	private Object[] myCme(ObjectNode user) {
		StringBuilder body = new StringBuilder("<h3>Credits claimed</h3>");
		List<String[]> claimed = server.credits.get(StubServer.key(user));
		if (claimed == null || claimed.isEmpty())
			body.append("<p>No credits yet.</p>");
		else {
			body.append("<ul>");
			for (String[] credit : claimed)
				body.append("<li>").append(StubData.escape(credit[1])).append(" - ").append(StubData.escape(credit[2])).append(", ").append(credit[3]).append("</li>");
			body.append("</ul>");
		}
		body.append("<h3>Accredited pages viewed</h3>");
		Set<String> eligible = new LinkedHashSet<String>();
		List<String> views = server.pageViews.get(StubServer.key(user));
		if (views != null) {
			for (String id : views) {
				StubData.Entry e = data.items.get(StubData.key(id));
				if (e != null && e.node.has("AccreditationId"))
					eligible.add(id);
			}
		}
		body.append(links(eligible, "bookmark:", "None yet."));
		return ok("My CME", body.toString());
	}

	private Object[] mySubscriptions(ObjectNode user) {
		Map<String, Date> subs = server.subscriptions.get(StubServer.key(user));
		if (subs == null || subs.isEmpty())
			return ok("My Subscriptions", "<p>No subscriptions.</p>");
		StringBuilder body = new StringBuilder("<ul>");
		for (Map.Entry<String, Date> sub : subs.entrySet()) {
			JsonNode product = data.items.get(StubData.key(sub.getKey())).node;
			body.append("<li>").append(StubData.escape(StubData.str(product, "Title"))).append(sub.getValue().before(new Date()) ? " - expired " : " - until ")
					.append(StubData.formatDate(sub.getValue())).append("</li>");
		}
		return ok("My Subscriptions", body.append("</ul>").toString());
	}

	/** The CE test (TestUrl) or CME evaluation (PocEvaluation) of the page with that AccreditationId. */
	private Object[] credit(ObjectNode user, Map<String, String> q, String what) {
		String accreditation = q.get("AccreditationId");
		StubData.Entry page = null;
		for (StubData.Entry e : data.ofKind("page")) {
			if (accreditation != null && accreditation.equalsIgnoreCase(StubData.str(e.node, "AccreditationId")))
				page = e;
		}
		if (page == null)
			return notFound();
		if (!server.subscribed(user, page.product))
			return reply(403, "Subscription required", "<p>This activity needs a subscription to " + StubData.escape(StubData.str(page.product, "Title")) + ".</p>");
		String title = StubData.str(page.node, "Title") + " (" + StubData.str(page.chapter, "Title") + ")";
		if (q.containsKey("Submit")) {
			server.credits.computeIfAbsent(StubServer.key(user), k -> new ArrayList<String[]>())
					.add(new String[] { accreditation, what, title, StubData.formatDate(new Date()) });
			return ok(what + " completed", "<p>Credit recorded for " + StubData.escape(title) + ".</p><p><a href=\"" + B + "MyCME.aspx?LocalId="
					+ enc(q.get("LocalId")) + "&McId=" + enc(q.get("McId")) + "&SessionId=" + enc(q.get("SessionId")) + "\">My CME</a></p>");
		}
		StringBuilder again = new StringBuilder(B).append(what.startsWith("CE") ? "Test.aspx?" : "Eval.aspx?");
		for (Map.Entry<String, String> param : q.entrySet())
			again.append(enc(param.getKey())).append('=').append(enc(param.getValue())).append('&');
		return ok(what, "<p>Activity: " + StubData.escape(title) + "</p><p>Search: " + StubData.escape(q.get("SearchId") == null ? "" : q.get("SearchId"))
				+ "</p><p>Did the activity meet its objectives? <a href=\"" + again + "Submit=1\">Yes, submit</a></p>");
	}

	private Object[] article(String pmid) {
		for (JsonNode a : data.articles) {
			if (pmid.equalsIgnoreCase(StubData.str(a, "PMID"))) {
				StringBuilder authors = new StringBuilder();
				for (JsonNode au : a.path("AU"))
					authors.append(authors.length() > 0 ? ", " : "").append(au.asText());
				return ok(StubData.str(a, "TI"), "<p>" + StubData.escape(authors.toString()) + "</p><p><i>" + StubData.escape(StubData.str(a, "SO"))
						+ "</i> PMID " + StubData.escape(pmid) + "</p><p>" + StubData.escape(StubData.str(a, "AB")) + "</p>");
			}
		}
		return notFound();
	}

	private Object[] trial(String nctId) {
		for (JsonNode t : data.trials) {
			if (nctId.equalsIgnoreCase(StubData.str(t, "nct_id"))) {
				String phase = StubData.str(t, "phase");
				return ok(StubData.str(t, "title"),
						"<h3 id=\"description\">Description</h3><p>" + StubData.escape(StubData.str(t, "description")) + "</p><p>Intervention: " + StubData.escape(StubData.str(t, "intervention"))
						+ "</p><h3 id=\"recruitment\">Recruitment</h3><p>Status: " + StubData.escape(StubData.str(t, "status")) + "</p><p>Eligibility: " + StubData.escape(StubData.str(t, "eligibility"))
						+ "</p><h3 id=\"tracking\">Tracking</h3><p>Last changed: " + StubData.escape(StubData.str(t, "last_changed")) + "</p><p>Phase: " + StubData.escape(phase == null ? "N/A" : phase)
						+ "</p><h3 id=\"administrative\">Administrative</h3><p>Study IDs: " + StubData.escape(StubData.str(t, "id_info")) + "</p><p>Sponsor: " + StubData.escape(StubData.str(t, "sponsor")) + "</p>");
			}
		}
		return notFound();
	}

	/** A drug's patient education page: the one whose Url ends with this path. */
	private Object[] leaflet(String path) {
		for (StubData.Entry e : data.ofKind("drug")) {
			for (JsonNode education : e.node.path("DrugPatientEducations")) {
				if (local(StubData.str(education, "Url")).equalsIgnoreCase("/" + path + ".aspx")) {
					JsonNode sections = e.node.path("Drugsections");
					StringBuilder body = new StringBuilder("<h3>What it is for</h3>").append(sections.path("Indications").asText())
							.append("<h3>Side effects</h3>").append(sections.path("SideEffects").asText())
							.append("<h3>Take care</h3>").append(sections.path("Warnings").asText());
					for (JsonNode food : e.node.path("DrugFoodInteraction"))
						body.append("<h3>").append(StubData.escape(StubData.str(food, "Title"))).append("</h3><p>").append(StubData.escape(StubData.str(food, "Text"))).append("</p>");
					return ok(StubData.str(education, "Title"), body.toString());
				}
			}
		}
		return notFound();
	}

	private Object[] interaction(StubData.Entry drug, String interactionId) {
		for (JsonNode ix : data.drugs.path("Interactions")) {
			if (!interactionId.equalsIgnoreCase(StubData.str(ix, "Id")))
				continue;
			StringBuilder names = new StringBuilder();
			boolean involved = false;
			for (JsonNode id : ix.path("Drugs")) {
				StubData.Entry d = data.items.get(StubData.key(id.asText()));
				involved |= d == drug;
				names.append(names.length() > 0 ? " and " : "").append(d == null ? id.asText() : StubData.str(d.node, "Title"));
			}
			if (involved)
				return ok(names.toString(), "<p>Risk: <b>" + StubData.escape(StubData.str(ix, "Risk")) + "</b></p><p>" + StubData.escape(StubData.str(ix, "Summary")) + "</p>");
		}
		return notFound();
	}

	/** The web page of a content item, drug, tool, guideline or chapter (at its ItemUrl). */
	private Object[] content(StubData.Entry e) {
		JsonNode node = e.node;
		StringBuilder body = new StringBuilder();
		if (e.kind.equals("chapter")) {
			body.append("<p>").append(StubData.escape(String.join(", ", texts(node.path("Authors"))))).append("</p><ul>");
			for (StubData.Entry page : data.ofKind("page")) {
				if (page.chapter == node && page.node.has("Content"))
					body.append("<li><a href=\"").append(B).append(StubData.escape(StubData.str(page.node, "ItemUrl"))).append(".aspx\">")
							.append(StubData.escape(StubData.str(page.node, "Title"))).append("</a></li>");
			}
			body.append("</ul>");
		} else if (e.kind.equals("drug")) {
			JsonNode sections = node.path("Drugsections");
			for (String name : new String[] { "BrandNames", "Classifications", "Indications", "Dosage", "Warnings" })
				body.append("<h3>").append(name).append("</h3>").append(sections.path(name).asText());
		} else {
			if (node.has("Summary"))
				body.append("<p><i>").append(node.get("Summary").asText()).append("</i></p>");
			if (node.has("Url") && (e.kind.equals("asset")))
				body.append("<p><img src=\"").append(B).append(StubData.escape(node.get("Url").asText().replaceFirst("^/", ""))).append("\"></p>");
			if (node.has("Content"))
				body.append(node.get("Content").asText());
			if (node.has("Caption"))
				body.append("<p>").append(node.get("Caption").asText()).append("</p>");
			if (node.has("Pdf"))
				body.append("<p><a href=\"").append(StubData.escape(node.get("Pdf").asText())).append("\">PDF</a></p>");
		}
		return ok(StubData.str(node, "Title"), body.toString());
	}

	private static List<String> texts(JsonNode array) {
		List<String> list = new ArrayList<String>();
		for (JsonNode it : array)
			list.add(it.asText());
		return list;
	}

	private Object[] denied() {
		return reply(403, "Sign in required", "<p>Open this page from the app: it needs LocalId and McId of a known account.</p>");
	}

	private Object[] notFound() {
		return reply(404, "Not found", "<p>The stand-in has no such page.</p>");
	}

	private Object[] ok(String title, String body) {
		return reply(200, title, body);
	}

	private Object[] reply(int status, String title, String body) {
		String html = "<!DOCTYPE html>\n<!-- Stand-in for the app's service, for local runs and tests only. -->\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + StubData.escape(title) + "</title></head><body><h2>"
				+ StubData.escape(title) + "</h2>" + (body == null ? "" : body) + "</body></html>";
		return StubServer.reply(status, HTML, html);
	}

	/** A data URL as a path on this server: {base}x/y.aspx gives /x/y.aspx */
	private static String local(String url) {
		return url == null ? "" : url.replace(B, "/");
	}

	private static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	// ---- generated files ----

	/** A small PDF (one page, the title), e.g. the users guide or a guideline's PDF. */
	private Object[] pdf(String path) {
		String title = path.equalsIgnoreCase("UsersGuide") ? StubData.str(data.service, "UsersGuideTitle") : null;
		for (StubData.Entry e : data.ofKind("guideline")) {
			if (local(StubData.str(e.node, "Pdf")).equalsIgnoreCase("/" + path + ".pdf"))
				title = StubData.str(e.node, "Title");
		}
		if (title == null)
			return notFound();
		String text = title.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 16 Tf 72 720 Td (" + text + ") Tj 0 -24 Td /F1 11 Tf (Sample document of the stand-in service, for tests only.) Tj ET";
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
		};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return StubServer.reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** A 160x120 PNG whose colours follow from its name, so each image looks different. */
	static byte[] png(String name) {
		int width = 160;
		int height = 120;
		int hash = name.hashCode();
		int[] back = { 0x80 | (hash & 0x7f), 0x80 | ((hash >> 8) & 0x7f), 0x80 | ((hash >> 16) & 0x7f) };
		byte[] raw = new byte[height * (1 + width * 3)];
		int at = 0;
		for (int y = 0; y < height; y++) {
			raw[at++] = 0;
			for (int x = 0; x < width; x++) {
				boolean mark = x < 4 || y < 4 || x >= width - 4 || y >= height - 4 || Math.abs(x * height - y * width) < width * 2;
				for (int c = 0; c < 3; c++)
					raw[at++] = (byte) (mark ? back[c] / 3 : back[c]);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			packed.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] header = { 0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		writeInt(out, body.length);
		out.write(name, 0, 4);
		out.write(body, 0, body.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
