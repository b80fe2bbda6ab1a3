/*
 * Stand-in for the app's service, for local runs and tests only; it is not the real service. It
 * answers the InpMobile_* endpoints under /mobileservice/ and serves the web pages, images and PDFs
 * its answers point at, on 127.0.0.1. Every answer is computed from the request and the data set in
 * stubs/data. Like a billing stand-in it answers UNPAID: no user has a subscription until a test
 * calls grantSubscription.
 *
 * Use: new StubServer(0).start(), then point the app at getBaseUrl() (System property
 * inpractice.service.url). Standalone: java com.zenvelin.inpractice.stub.StubServer [port] prints
 * the base URL. The data folder is the System property inpractice.stub.data, else stubs/data or data
 * under the working directory.
 */
package com.zenvelin.inpractice.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	static final String BASE = "{base}";
	private static final String API = "/mobileservice/";

	final StubData data;
	private final ObjectMapper mapper;
	private final StubPages pages;
	private final HttpServer server;
	private final ExecutorService executor;

	// State, per user (keyed by lower-case UserName). Guarded by this.
	final Map<String, Map<String, Date>> subscriptions = new HashMap<String, Map<String, Date>>();
	final Map<String, Set<String>> bookmarks = new HashMap<String, Set<String>>();
	final Map<String, List<String>> pageViews = new HashMap<String, List<String>>();
	final Map<String, List<String[]>> credits = new HashMap<String, List<String[]>>();
	final Set<String> eulaAccepted = new HashSet<String>();
	/** Lower-case ids of products whose content is withdrawn (still sold and listed). */
	private final Set<String> withdrawn = new HashSet<String>();
	private final Map<String, Integer> uploadedLines = new HashMap<String, Integer>();
	private final List<String> requestLog = new ArrayList<String>();
	private String appVersion = "0.0.0";
	boolean eulaRequired;
	private boolean specialtyFlag;
	private String specialtyMessage = "";
	private int searchCount;

	/** Binds 127.0.0.1 on an ephemeral port; call start(). */
	public StubServer() throws IOException {
		this(0);
	}

	/** Binds 127.0.0.1 on port (0 = ephemeral); call start(). */
	public StubServer(int port) throws IOException {
		this(port, dataDir());
	}

	public StubServer(int port, Path dataDir) throws IOException {
		data = new StubData(dataDir);
		mapper = data.mapper;
		pages = new StubPages(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "stub-service");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	private static Path dataDir() throws FileNotFoundException {
		String property = System.getProperty("inpractice.stub.data");
		for (Path dir : property != null ? new Path[] { Paths.get(property) } : new Path[] { Paths.get("stubs", "data"), Paths.get("data") }) {
			if (Files.isRegularFile(dir.resolve("users.json")))
				return dir;
		}
		throw new FileNotFoundException("No stand-in data folder: set -Dinpractice.stub.data or run from the project folder");
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for inpractice.service.url, e.g. http://127.0.0.1:PORT/mobileservice/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + API;
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println(stub.getBaseUrl());
	}

	// ---- test hooks ----

	/** Gives the user a paid subscription to the product until endDate (a past date means expired). */
	public synchronized void grantSubscription(String userName, String productId, Date endDate) {
		String user = userKey(userName);
		StubData.Entry product = data.items.get(StubData.key(productId));
		if (product == null || !product.kind.equals("toc"))
			throw new IllegalArgumentException("No such product: " + productId);
		subscriptions.computeIfAbsent(user, k -> new LinkedHashMap<String, Date>()).put(StubData.str(product.node, "Id"), endDate);
	}

	/** Takes the subscription away: the product is no longer listed for the user. */
	public synchronized void revokeSubscription(String userName, String productId) {
		Map<String, Date> subs = subscriptions.get(userKey(userName));
		if (subs != null)
			subs.keySet().removeIf(id -> id.equalsIgnoreCase(productId));
	}

	/**
	 * Withdraws a product's content (true) or publishes it again (false). A withdrawn product stays
	 * in its subscribers' SubscriptionObject list, but its TOC, pages, assets and guidelines are not
	 * served: with no other product the app ends in its "no entitlements" dialog.
	 */
	public synchronized void setProductWithdrawn(String productId, boolean isWithdrawn) {
		StubData.Entry product = data.items.get(StubData.key(productId));
		if (product == null || !product.kind.equals("toc"))
			throw new IllegalArgumentException("No such product: " + productId);
		if (isWithdrawn)
			withdrawn.add(StubData.key(productId));
		else
			withdrawn.remove(StubData.key(productId));
	}

	/** The AppVersion MarketVersionVerification answers; "0.0.0" (the default) lets every app through. */
	public synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	/**
	 * When true, VerifyApplication sends EulaUrl to every user who has not yet accepted on the EULA
	 * page (EulaAccept.aspx); setting it again forgets earlier acceptances. Default false: EulaUrl "".
	 */
	public synchronized void setEulaRequired(boolean required) {
		eulaRequired = required;
		eulaAccepted.clear();
	}

	/** The upgrade notice: VerifyApplication's InpBySpecialtyFlag and InpBySpecialtyMessage. */
	public synchronized void setSpecialtyFlag(boolean flag, String message) {
		specialtyFlag = flag;
		specialtyMessage = message == null ? "" : message;
	}

	/**
	 * Marks an item as changed on the server: sets its LastUpdatedDate (for a product id, the TOC and
	 * subscription date; for the drug database, calculator or autocomplete id, that list's date).
	 */
	public synchronized void touchItem(String itemId, Date lastUpdated) {
		StubData.Entry entry = data.items.get(StubData.key(itemId));
		if (entry == null)
			throw new IllegalArgumentException("No such item: " + itemId);
		entry.node.put("LastUpdatedDate", StubData.formatDate(lastUpdated));
	}

	/** The user's bookmarks as the server holds them (page ids, in the order they were added). */
	public synchronized List<String> getBookmarks(String userName) {
		Set<String> set = bookmarks.get(userKey(userName));
		return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
	}

	/** The page ids of every Pageview the app uploaded for the user, in order. */
	public synchronized List<String> getPageViews(String userName) {
		List<String> list = pageViews.get(userKey(userName));
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Every endpoint called so far, in order (e.g. "InpMobile_Login"). */
	public synchronized List<String> getRequestLog() {
		return new ArrayList<String>(requestLog);
	}

	private String userKey(String userName) {
		ObjectNode user = userByName(userName);
		if (user == null)
			throw new IllegalArgumentException("No such user: " + userName);
		return key(user);
	}

	// ---- users and entitlements ----

	static String key(ObjectNode user) {
		return StubData.key(StubData.str(user, "UserName"));
	}

	ObjectNode userByName(String userName) {
		return userBy("UserName", userName);
	}

	ObjectNode userBy(String field, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (JsonNode user : data.users) {
			if (value.trim().equalsIgnoreCase(StubData.str(user, field)))
				return (ObjectNode) user;
		}
		return null;
	}

	/** The user a request or page names: McId first, else LocalUserId / LocalId. */
	ObjectNode user(String mcId, String localId) {
		ObjectNode user = userBy("McId", mcId);
		return user != null ? user : userBy("LocalUserId", localId);
	}

	/** Active subscription to the product (EndDate not passed). */
	boolean subscribed(ObjectNode user, JsonNode product) {
		if (user == null || product == null)
			return false;
		Map<String, Date> subs = subscriptions.get(key(user));
		Date end = subs == null ? null : subs.get(StubData.str(product, "Id"));
		return end != null && !end.before(new Date());
	}

	boolean subscribedToAny(ObjectNode user) {
		for (JsonNode product : data.products) {
			if (subscribed(user, product))
				return true;
		}
		return false;
	}

	/** Paid content needs a subscription: product items that product, drugs and tools any product. */
	boolean canRead(StubData.Entry e, ObjectNode user) {
		switch (e.kind) {
			case "toc":
			case "page":
			case "asset":
			case "guideline":
			case "chapter":
				return subscribed(user, e.product) && !withdrawn.contains(StubData.key(StubData.str(e.product, "Id")));
			case "drug":
			case "tool":
				return subscribedToAny(user);
			default:
				return true;
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			Map<String, String> query = query(uri.getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			Object[] reply;
			synchronized (this) {
				if (uri.getPath().startsWith(API))
					reply = api(uri.getPath().substring(API.length()), query, body, exchange.getRequestHeaders());
				else
					reply = pages.page(uri.getPath(), query);
			}
			// reply: { status, content type, String text or byte[] bytes }
			byte[] bytes = reply[2] instanceof String ? ((String) reply[2]).replace(BASE, base).getBytes(StandardCharsets.UTF_8) : (byte[]) reply[2];
			exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
			exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			byte[] bytes = ("Stand-in service error: " + e).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(500, bytes.length);
			exchange.getResponseBody().write(bytes);
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				if (!name.isEmpty())
					map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static Object[] reply(int status, String type, Object content) {
		return new Object[] { status, type, content };
	}

	// ---- the API ----

	private Object[] api(String endpoint, Map<String, String> query, String body, Headers headers) throws IOException {
		requestLog.add(endpoint);
		if (endpoint.equals("InpMobile_ProcessMobileFile"))
			return json(processMobileFile(body, headers));

		JsonNode parsed;
		try {
			parsed = body.trim().isEmpty() ? mapper.createObjectNode() : mapper.readTree(body);
		} catch (IOException e) {
			return reply(400, "text/plain; charset=utf-8", "Request body is not JSON: " + e.getMessage());
		}
		if (!parsed.isObject())
			return reply(400, "text/plain; charset=utf-8", "Request body is not a JSON object");
		ObjectNode in = (ObjectNode) parsed;
		// GET requests and the device fields of "android" builds come in the query string.
		for (Map.Entry<String, String> param : query.entrySet()) {
			if (!in.has(param.getKey()))
				in.put(param.getKey(), param.getValue());
		}

		ObjectNode out;
		switch (endpoint) {
			case "InpMobile_Initialize":
			case "InpMobile_InitializeBySpecialty":
				out = initialize();
				break;
			case "InpMobile_Login":
				out = login(in);
				break;
			case "InpMobile_MarketVersionVerification":
				out = result("IP000", "Success");
				out.put("AppVersion", appVersion);
				break;
			case "InpMobile_VerifyApplication":
				out = verifyApplication(in);
				break;
			case "InpMobile_UserState":
				out = userState(in);
				break;
			case "InpMobile_GetContent":
				out = getContent(in);
				break;
			case "InpMobile_GetPageDetails":
				out = pageDetails(in);
				break;
			case "InpMobile_GetWhatsNew":
				out = whatsNew(in);
				break;
			case "InpMobile_InsertSearch":
				out = insertSearch(in);
				break;
			case "InpMobile_RetrieveGSASearchDataSet":
				out = searchSite(in);
				break;
			case "InpMobile_RetrievePubMedDataSet":
				out = searchPubMed(in);
				break;
			case "InpMobile_RetrieveClinicalTrialDataSet":
				out = searchTrials(in);
				break;
			default:
				return reply(404, "text/plain; charset=utf-8", "Unknown endpoint: " + endpoint);
		}
		ObjectNode wrapper = mapper.createObjectNode();
		wrapper.set(endpoint + "Result", out);
		return json(wrapper);
	}

	private Object[] json(JsonNode node) {
		return reply(200, "application/json; charset=utf-8", data.json(node));
	}

	/** A result object starting with its Status. Only IP000 is success; IP001 is a bad login. */
	private ObjectNode result(String code, String description) {
		ObjectNode out = mapper.createObjectNode();
		ObjectNode status = out.putObject("Status");
		status.put("Code", code);
		status.put("Description", description);
		status.put("Message", code.equals("IP000") ? "" : description);
		return out;
	}

	private static String text(JsonNode in, String field) {
		JsonNode value = in.get(field);
		return value == null || value.isNull() ? "" : value.asText();
	}

	private static int number(JsonNode in, String field, int fallback) {
		JsonNode value = in.get(field);
		if (value == null || value.isNull())
			return fallback;
		return value.isNumber() ? value.asInt() : value.asInt(fallback);
	}

	private ObjectNode initialize() {
		ObjectNode out = result("IP000", "Success");
		out.put("AllDrugsId", StubData.str(data.drugs, "Id"));
		out.put("ForgotPasswordUrl", BASE + "ForgotPassword.aspx");
		out.put("MobileInformation", StubData.str(data.about, "Id"));
		out.put("ProductionUrl", BASE);
		out.put("RedirectUrl", BASE + "Return.aspx");
		out.put("RegistrationUrl", BASE + "Register.aspx");
		out.put("UsersGuideUrl", BASE + "UsersGuide.pdf");
		return out;
	}

	private ObjectNode login(JsonNode in) {
		ObjectNode user = userByName(text(in, "userName"));
		if (user == null || !text(in, "password").equals(StubData.str(user, "Password")))
			return result("IP001", "Invalid user name or password");
		ObjectNode out = result("IP000", "Success");
		StubData.copy(user, out, "Email", "FirstName", "IsProfileComplete", "LastName", "LocalUserId", "McId", "SecurityQuestion");
		out.put("WelcomeMessage", "Welcome back, " + StubData.str(user, "FirstName") + ".");
		return out;
	}

	private ObjectNode verifyApplication(JsonNode in) {
		ObjectNode user = user(text(in, "McId"), text(in, "LocalId"));
		if (user == null)
			return result("IP002", "Unknown member");
		ObjectNode out = result("IP000", "Success");
		out.put("GetMostFromApp", StubData.str(data.service, "GetMostFromApp"));
		out.put("ProviderIntroText", StubData.str(data.service, "ProviderIntroText"));
		out.put("SupporterIntroText", StubData.str(data.service, "SupporterIntroText"));
		out.put("ForgotPasswordUrl", BASE + "ForgotPassword.aspx");
		// The app cuts this at "/Resources" and appends the drug's ItemUrl.
		out.put("DrugInteractionUrl", BASE + "Resources/DrugInteractions.aspx");
		out.put("PubMedBaseUrl", BASE + "pubmed");
		out.put("MoreInfoUrl", BASE);
		out.put("EulaUrl", eulaRequired && !eulaAccepted.contains(key(user)) ? BASE + "Eula.aspx" : "");
		out.put("MyFolderUrl", BASE + "MyFolder");
		out.put("MyCmeUrl", BASE + "MyCME");
		out.put("MySubcriptionsUrl", BASE + "MySubscriptions.aspx");
		out.put("TestUrl", BASE + "Test.aspx");
		out.put("ProductionUrl", BASE);
		out.put("ToolsIndexUrl", BASE + "Tools.aspx");
		out.put("ClinicalTrialBaseUrl", BASE + "trials");
		StubData.copy(data.drugs, out.putObject("DrugDatabase"), "Id", "LastUpdatedDate");
		StubData.copy(data.calculators, out.putObject("CalculatorTools"), "Id", "LastUpdatedDate");
		StubData.copy(data.autocomplete, out.putObject("AutoComplete"), "Id", "LastUpdatedDate");
		out.put("InpBySpecialtyMessage", specialtyMessage);
		out.put("InpBySpecialtyFlag", specialtyFlag);
		ArrayNode subs = out.putArray("SubscriptionObject");
		Map<String, Date> granted = subscriptions.get(key(user));
		if (granted != null) {
			for (Map.Entry<String, Date> grant : granted.entrySet()) {
				JsonNode product = data.items.get(StubData.key(grant.getKey())).node;
				ObjectNode sub = subs.addObject();
				sub.put("ProductId", grant.getKey());
				// Equal to the TOC's date, so the app fetches the TOC only when it changed.
				sub.put("LastUpdatedDate", StubData.str(product, "LastUpdatedDate"));
				sub.put("EndDate", StubData.formatDate(grant.getValue()));
				sub.set("Funders", product.path("Funders").isArray() ? product.get("Funders").deepCopy() : mapper.createArrayNode());
			}
		}
		out.put("DrugsContentFileSize", data.size(data.ofKind("drug")));
		out.put("CalculatorFileSize", data.size(data.ofKind("tool")));
		out.put("PocEvaluation", BASE + "Eval.aspx");
		out.put("MobileAboutUs", StubData.str(data.service, "MobileAboutUs"));
		out.put("MobileInformation", StubData.str(data.about, "Id"));
		out.put("DrugCopyRights", StubData.str(data.service, "DrugCopyRights"));
		out.put("RedirectUrl", BASE + "Return.aspx");
		return out;
	}

	private ObjectNode userState(JsonNode in) {
		ObjectNode user = user(text(in, "McId"), text(in, "LocalUserId"));
		if (user == null)
			return result("IP002", "Unknown member");
		ObjectNode out = result("IP000", "Success");
		ArrayNode list = out.putArray("Bookmarks");
		Set<String> set = bookmarks.get(key(user));
		if (set != null) {
			for (String id : set)
				list.addObject().put("value", id);
		}
		out.put("UserType", subscribedToAny(user) ? "Subscriber" : "Registered");
		return out;
	}

	/** Exactly the items asked for (comma-separated Items) that exist and the user may read. */
	private ObjectNode getContent(JsonNode in) {
		ObjectNode user = user(text(in, "McId"), text(in, "LocalUserId"));
		boolean entitled = subscribedToAny(user);
		ObjectNode out = result("IP000", "Success");
		ArrayNode manifest = out.putArray("ManifestItems");
		Set<String> asked = new LinkedHashSet<String>();
		for (String id : text(in, "Items").split(",")) {
			if (!id.trim().isEmpty())
				asked.add(StubData.key(id));
		}
		for (String id : asked) {
			StubData.Entry e = data.items.get(id);
			if (e == null || !canRead(e, user))
				continue;
			ObjectNode item = manifest.addObject();
			item.put("ItemId", StubData.str(e.node, "Id"));
			item.put("JsonContent", data.json(data.item(e, entitled)));
			item.put("Product", e.product == null ? "" : StubData.str(e.product, "Title"));
		}
		return out;
	}

	private ObjectNode pageDetails(JsonNode in) {
		StubData.Entry e = data.items.get(StubData.key(text(in, "PageId")));
		if (e == null)
			return result("IP002", "Unknown page");
		ObjectNode user = user(text(in, "McId"), null);
		ObjectNode out = result("IP000", "Success");
		String label = "";
		if (e.kind.equals("page") && e.node.has("CmeLabel") && subscribed(user, e.product))
			label = StubData.str(e.node, "CmeLabel");
		Date held = StubData.parseDate(text(in, "LastUpdatedDate"));
		Date current = StubData.parseDate(StubData.str(e.node, "LastUpdatedDate"));
		out.put("CmeLabel", label);
		out.put("CurrentVersion", current == null || (held != null && !held.before(current)));
		out.put("ShowCreditButton", !label.isEmpty());
		return out;
	}

	/** By member (the products they subscribe to), product, textbook and/or chapter; newest first. */
	private ObjectNode whatsNew(JsonNode in) {
		ObjectNode member = null;
		if (!text(in, "MemberId").isEmpty()) {
			member = user(text(in, "MemberId"), null);
			if (member == null)
				return result("IP002", "Unknown member");
		}
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode item : data.whatsNew) {
			StubData.Entry chapter = data.chapters.get(StubData.key(StubData.str(item, "ChapterId")));
			if (chapter == null)
				continue;
			if (member != null && !subscribed(member, chapter.product))
				continue;
			if (!text(in, "ProductId").isEmpty() && !text(in, "ProductId").equalsIgnoreCase(StubData.str(chapter.product, "Id")))
				continue;
			if (!text(in, "TextbookId").isEmpty() && !text(in, "TextbookId").equalsIgnoreCase(StubData.str(chapter.product, "TextBookId")))
				continue;
			if (!text(in, "ChapterId").isEmpty() && !text(in, "ChapterId").equalsIgnoreCase(StubData.str(chapter.node, "Id")))
				continue;
			found.add(item);
		}
		found.sort((a, b) -> StubData.parseDate(StubData.str(b, "DatePosted")).compareTo(StubData.parseDate(StubData.str(a, "DatePosted"))));
		int start = Math.max(0, number(in, "StartAt", 0));
		int count = number(in, "NumberOfItems", found.size());
		ObjectNode out = result("IP000", "Success");
		ArrayNode items = out.putArray("Items");
		for (int i = start; i < found.size() && i < start + count; i++) {
			JsonNode item = found.get(i);
			ObjectNode row = items.addObject();
			row.put("Id", StubData.str(item, "Id"));
			row.put("Text", StubData.str(item, "Text"));
			row.put("ChapterId", StubData.str(item, "ChapterId"));
			row.put("ChapterTitle", StubData.str(data.chapters.get(StubData.key(StubData.str(item, "ChapterId"))).node, "Title"));
			row.put("DatePosted", new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US).format(StubData.parseDate(StubData.str(item, "DatePosted"))));
		}
		return out;
	}

	private ObjectNode insertSearch(JsonNode in) {
		if (text(in, "SearchTerm").trim().isEmpty())
			return result("IP002", "Empty search term");
		ObjectNode out = result("IP000", "Success");
		out.put("SearchId", String.format(Locale.US, "search-%04d", ++searchCount));
		return out;
	}

	/**
	 * ResponseMessage is JSON text: per collection key an array whose element 0 is a header holding
	 * the exact total (NumberOfItems), then the hits from start, at most count.
	 */
	private ObjectNode searchSite(JsonNode in) {
		String[] words = StubData.words(text(in, "term"));
		String wanted = text(in, "collection");
		int start = Math.max(0, number(in, "start", 0));
		int count = number(in, "count", 25);
		Map<String, List<StubData.Entry>> collections = data.collections();
		ObjectNode message = mapper.createObjectNode();
		for (Map.Entry<String, List<StubData.Entry>> collection : collections.entrySet()) {
			if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(collection.getKey()))
				continue;
			addCollection(message, wanted.isEmpty() ? collection.getKey() : wanted, collection.getValue(), words, start, count);
		}
		if (!wanted.isEmpty() && !message.has(wanted))
			addCollection(message, wanted, Collections.<StubData.Entry>emptyList(), words, start, count);
		ObjectNode out = result("IP000", "Success");
		out.put("ResponseMessage", data.json(message));
		return out;
	}

	private void addCollection(ObjectNode message, String name, List<StubData.Entry> entries, String[] words, int start, int count) {
		List<StubData.Entry> hits = new ArrayList<StubData.Entry>();
		for (StubData.Entry e : entries) {
			if (StubData.matches(data.searchText(e.node), words))
				hits.add(e);
		}
		ArrayNode list = message.putArray(name);
		ObjectNode header = list.addObject();
		header.put("NumberOfItems", hits.size());
		header.put("title", name);
		for (int i = start; i < hits.size() && i < start + count; i++) {
			StubData.Entry e = hits.get(i);
			ObjectNode row = list.addObject();
			row.put("guid", StubData.str(e.node, "Id"));
			row.put("searchTitle", StubData.str(e.node, "Title"));
			ObjectNode body = e.node.deepCopy();
			body.remove("Title");
			row.put("searchDescription", StubData.snippet(data.searchText(body), words));
			String source;
			if (e.kind.equals("page"))
				source = StubData.str(e.product, "Title") + " - " + StubData.str(e.chapter, "Title");
			else if (e.kind.equals("guideline"))
				source = StubData.str(e.node, "Source");
			else
				source = StubData.str(e.kind.equals("drug") ? data.drugs : data.calculators, "Title");
			row.put("searchSource", source);
			row.put("searchDate", StubData.str(e.node, "LastUpdatedDate"));
			row.put("pagetype", StubData.str(data.item(e, true), "Type"));
			row.put("searchLink", BASE + StubData.str(e.node, "ItemUrl"));
			row.put("searchurl", BASE + StubData.str(e.node, "ItemUrl"));
		}
	}

	/**
	 * NumberOfItems is the exact total. The app drops element 0 of every page after the first, so
	 * a page with start above 0 begins with an empty lead element.
	 */
	private ObjectNode searchPubMed(JsonNode in) {
		String[] words = StubData.words(text(in, "term"));
		List<JsonNode> hits = new ArrayList<JsonNode>();
		for (JsonNode article : data.articles) {
			if (StubData.matches(data.searchText(article), words))
				hits.add(article);
		}
		int start = Math.max(0, number(in, "start", 0));
		ObjectNode message = mapper.createObjectNode();
		message.put("NumberOfItems", hits.size());
		ArrayNode items = message.putArray("items");
		if (start > 0) {
			ObjectNode lead = items.addObject();
			lead.put("PMID", "");
			lead.put("TI", "");
			lead.putArray("AU");
			lead.put("SO", "");
		}
		for (int i = start; i < hits.size() && i < start + number(in, "count", 25); i++)
			StubData.copy(hits.get(i), items.addObject(), "PMID", "TI", "AU", "SO");
		ObjectNode out = result("IP000", "Success");
		out.put("ResponseMessage", data.json(message));
		return out;
	}

	private ObjectNode searchTrials(JsonNode in) {
		String[] words = StubData.words(text(in, "term"));
		List<JsonNode> hits = new ArrayList<JsonNode>();
		for (JsonNode trial : data.trials) {
			if (StubData.matches(data.searchText(trial), words))
				hits.add(trial);
		}
		int start = Math.max(0, number(in, "start", 0));
		ObjectNode message = mapper.createObjectNode();
		message.put("NumberOfItems", hits.size());
		ArrayNode items = message.putArray("items");
		if (start > 0)
			items.addObject().put("nct_id", "").put("title", "");
		for (int i = start; i < hits.size() && i < start + number(in, "count", 25); i++) {
			ObjectNode row = StubData.copy(hits.get(i), items.addObject(), "nct_id", "title", "status", "last_changed",
					"condition_summary", "id_info", "phase");
			row.put("url", BASE + "trials/" + StubData.str(hits.get(i), "nct_id") + ".aspx");
		}
		ObjectNode out = result("IP000", "Success");
		out.put("ResponseMessage", data.json(message));
		return out;
	}

	/**
	 * The usage upload. Each line is "<ms> <tz hours> <LocalUserId> <Action> <Base64 of
	 * {memberId,pageId,sessionId[,searchId]}>". Pageview lines are recorded; BOOKMARKS lines toggle the
	 * page in the member's bookmarks (the app logs adding and removing alike). A file sent again under
	 * the same FileNameGuid is only processed past the lines already taken. The answer is NOT wrapped.
	 */
	private ObjectNode processMobileFile(String body, Headers headers) {
		String file = headers.getFirst("FileNameGuid");
		String localId = headers.getFirst("LocalId");
		int done = file == null ? 0 : uploadedLines.getOrDefault(file, 0);
		int line = 0;
		int recorded = 0;
		int skipped = 0;
		for (String text : body.split("\n")) {
			if (text.trim().isEmpty())
				continue;
			if (++line <= done)
				continue;
			if (record(text.trim(), localId))
				recorded++;
			else
				skipped++;
		}
		if (file != null)
			uploadedLines.put(file, Math.max(done, line));
		return result("IP000", recorded + " entries recorded, " + skipped + " skipped");
	}

	private boolean record(String line, String headerLocalId) {
		String[] parts = line.split(" +");
		if (parts.length != 5)
			return false;
		JsonNode entry;
		try {
			entry = mapper.readTree(Base64.getMimeDecoder().decode(parts[4]));
		} catch (IllegalArgumentException | IOException e) {
			return false;
		}
		ObjectNode user = user(text(entry, "memberId"), parts[2]);
		if (user == null)
			user = userBy("LocalUserId", headerLocalId);
		String pageId = text(entry, "pageId");
		if (user == null || pageId.isEmpty())
			return false;
		if (parts[3].equalsIgnoreCase("Pageview")) {
			pageViews.computeIfAbsent(key(user), k -> new ArrayList<String>()).add(pageId);
		} else if (parts[3].equalsIgnoreCase("BOOKMARKS")) {
			Set<String> set = bookmarks.computeIfAbsent(key(user), k -> new LinkedHashSet<String>());
			if (!set.remove(pageId))
				set.add(pageId);
		} else {
			return false;
		}
		return true;
	}
}
