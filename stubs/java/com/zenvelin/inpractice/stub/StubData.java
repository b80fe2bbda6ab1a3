/*
 * Stand-in for the app's service (the InpMobile_* endpoints and the web pages they point at), for
 * local runs and tests only; it is not the real service. This class reads the stand-in's data set
 * (stubs/data/*.json) and builds the content items, tables of contents and search texts from it.
 */
package com.zenvelin.inpractice.stub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The data set. Ids are matched ignoring case, as the app does. "{base}" in any text stands for
 * http://&lt;Host&gt;/ and is filled in by StubServer when it answers.
 */
final class StubData {

	/** One item the service can hand out, with the product and chapter it belongs to. */
	static final class Entry {
		/** toc, page, asset, guideline, public, drugdb, drug, calcs, tool, autocomplete, about or chapter */
		final String kind;
		final ObjectNode node;
		final ObjectNode product;
		final ObjectNode chapter;

		Entry(String kind, ObjectNode node, ObjectNode product, ObjectNode chapter) {
			this.kind = kind;
			this.node = node;
			this.product = product;
			this.chapter = chapter;
		}
	}

	final ObjectMapper mapper = new ObjectMapper();
	final JsonNode service;
	final ArrayNode users;
	final ArrayNode products;
	final ArrayNode whatsNew;
	final ArrayNode articles;
	final ArrayNode trials;
	final ObjectNode drugs;
	final ObjectNode calculators;
	final ObjectNode autocomplete;
	final ObjectNode about;
	/** Lower-case Id to item. */
	final Map<String, Entry> items = new LinkedHashMap<String, Entry>();
	/** Lower-case chapter Id to chapter. */
	final Map<String, Entry> chapters = new LinkedHashMap<String, Entry>();
	/** Lower-case ItemUrl to item or chapter: the web pages. */
	final Map<String, Entry> urls = new HashMap<String, Entry>();

	StubData(Path dir) throws IOException {
		service = read(dir, "service.json");
		users = (ArrayNode) read(dir, "users.json").get("Users");
		products = (ArrayNode) read(dir, "products.json").get("Products");
		whatsNew = (ArrayNode) read(dir, "whatsnew.json").get("Items");
		articles = (ArrayNode) read(dir, "pubmed.json").get("Articles");
		trials = (ArrayNode) read(dir, "trials.json").get("Trials");
		drugs = (ObjectNode) read(dir, "drugs.json");
		calculators = (ObjectNode) read(dir, "calculators.json");
		autocomplete = (ObjectNode) read(dir, "autocomplete.json");
		about = (ObjectNode) read(dir, "about.json");

		for (JsonNode p : products) {
			ObjectNode product = (ObjectNode) p;
			add("toc", product, product, null);
			for (JsonNode section : product.path("Sections")) {
				for (JsonNode chapter : section.path("Chapters"))
					addChapter(product, (ObjectNode) chapter);
			}
			for (JsonNode chapter : product.path("Chapters"))
				addChapter(product, (ObjectNode) chapter);
			for (JsonNode category : product.path("GuidelineCategory")) {
				for (JsonNode guideline : category.path("Guidelines"))
					add("guideline", (ObjectNode) guideline, product, null);
			}
			for (JsonNode it : product.path("Providers"))
				add("public", (ObjectNode) it, null, null);
			for (JsonNode it : product.path("Supporters"))
				add("public", (ObjectNode) it, null, null);
		}
		add("drugdb", drugs, null, null);
		for (JsonNode drug : drugs.path("Drugs"))
			add("drug", (ObjectNode) drug, null, null);
		add("calcs", calculators, null, null);
		for (JsonNode tool : calculators.path("Tools"))
			add("tool", (ObjectNode) tool, null, null);
		add("autocomplete", autocomplete, null, null);
		add("about", about, null, null);
		for (JsonNode it : about.path("SubItems"))
			add("public", (ObjectNode) it, null, null);
	}

	private JsonNode read(Path dir, String name) throws IOException {
		return mapper.readTree(Files.readAllBytes(dir.resolve(name)));
	}

	private void addChapter(ObjectNode product, ObjectNode chapter) {
		Entry entry = new Entry("chapter", chapter, product, null);
		chapters.put(key(str(chapter, "Id")), entry);
		if (chapter.has("ItemUrl"))
			urls.put(key(str(chapter, "ItemUrl")), entry);
		addPages(product, chapter, chapter.path("Pages"));
		for (JsonNode asset : chapter.path("SupportingAssets"))
			add("asset", (ObjectNode) asset, product, chapter);
	}

	private void addPages(ObjectNode product, ObjectNode chapter, JsonNode pages) {
		for (JsonNode page : pages) {
			add("page", (ObjectNode) page, product, chapter);
			addPages(product, chapter, page.path("Pages"));
		}
	}

	private void add(String kind, ObjectNode node, ObjectNode product, ObjectNode chapter) {
		Entry entry = new Entry(kind, node, product, chapter);
		if (items.put(key(str(node, "Id")), entry) != null)
			throw new IllegalStateException("Duplicate id in stubs/data: " + str(node, "Id"));
		if (node.has("ItemUrl") && !kind.equals("toc"))
			urls.put(key(str(node, "ItemUrl")), entry);
	}

	// ---- content items (the JsonContent of InpMobile_GetContent) ----

	/**
	 * The item as the app reads it. entitled decides whether the drug index and calculator list
	 * carry their entries (an empty list is the app's "not authorised").
	 */
	ObjectNode item(Entry e, boolean entitled) {
		ObjectNode out;
		switch (e.kind) {
			case "toc":
				return toc(e.node);
			case "page":
				out = e.node.deepCopy();
				out.remove("Pages");
				out.remove("CmeLabel");
				if (!out.has("Type"))
					out.put("Type", "Page");
				out.put("ChapterUrl", str(e.chapter, "ItemUrl"));
				out.put("ChapterPageTitle", str(e.chapter, "Title"));
				return out;
			case "guideline":
				out = e.node.deepCopy();
				out.put("Type", "Guideline");
				return out;
			case "tool":
				out = e.node.deepCopy();
				out.put("Type", "Calculator");
				return out;
			case "drug":
				return drug(e.node);
			case "drugdb":
				return drugIndex(entitled);
			case "calcs":
				out = mapper.createObjectNode();
				copy(calculators, out, "Id", "Title", "LastUpdatedDate");
				ArrayNode tools = out.putArray("Tools");
				if (entitled) {
					for (JsonNode tool : calculators.path("Tools")) {
						ObjectNode t = copy(tool, tools.addObject(), "Id", "Title", "ItemUrl", "LastUpdatedDate");
						t.put("Type", "Calculator");
					}
				}
				return out;
			case "autocomplete":
				// The app cuts the terms out of the text after SearchTerm":[" instead of parsing it,
				// so SearchTerm goes last. Sorted ignoring case: its suggestion filter relies on it.
				out = mapper.createObjectNode();
				copy(autocomplete, out, "Id", "LastUpdatedDate");
				List<String> terms = new ArrayList<String>();
				for (JsonNode term : autocomplete.path("SearchTerm"))
					terms.add(term.asText());
				terms.sort(String.CASE_INSENSITIVE_ORDER);
				ArrayNode list = out.putArray("SearchTerm");
				for (String term : terms)
					list.add(term);
				return out;
			case "about":
			default:
				out = e.node.deepCopy();
				out.remove("_comment");
				return out;
		}
	}

	ObjectNode toc(ObjectNode p) {
		ObjectNode toc = copy(p, mapper.createObjectNode(), "Id", "Title", "LastUpdatedDate", "ProductVersion",
				"ProductDescription", "TextBookId", "TextBookTitle", "SpecialtyCollection", "SpecialtyCollectionTitle",
				"ToolCollection", "ToolCollectionTitle", "DrugCollection", "DrugCollectionTitle",
				"GuidelinesCollection", "GuidelinesCollectionTitle");
		toc.put("ProductSize", size(productItems(p)));
		ArrayNode sections = toc.putArray("Sections");
		for (JsonNode s : p.path("Sections")) {
			ObjectNode section = copy(s, sections.addObject(), "Id", "Title");
			ArrayNode list = section.putArray("Chapters");
			for (JsonNode c : s.path("Chapters"))
				list.add(tocChapter(c));
		}
		ArrayNode chapterList = toc.putArray("Chapters");
		for (JsonNode c : p.path("Chapters"))
			chapterList.add(tocChapter(c));
		ArrayNode categories = toc.putArray("GuidelineCategory");
		for (JsonNode gc : p.path("GuidelineCategory")) {
			ObjectNode category = copy(gc, categories.addObject(), "Id", "Title");
			ArrayNode list = category.putArray("Guidelines");
			for (JsonNode g : gc.path("Guidelines"))
				copy(g, list.addObject(), "Id", "Title", "ItemUrl", "PublicationDate", "LastUpdatedDate").put("Type", "Guideline");
		}
		for (String name : new String[] { "Providers", "Supporters" }) {
			ArrayNode list = toc.putArray(name);
			for (JsonNode it : p.path(name))
				copy(it, list.addObject(), "Id", "Type", "Title", "LastUpdatedDate");
		}
		toc.set("Partners", p.path("Partners").isArray() ? p.get("Partners").deepCopy() : mapper.createArrayNode());
		toc.set("Endorsers", p.path("Endorsers").isArray() ? p.get("Endorsers").deepCopy() : mapper.createArrayNode());
		return toc;
	}

	private ObjectNode tocChapter(JsonNode c) {
		ObjectNode chapter = copy(c, mapper.createObjectNode(), "Id", "Title", "Authors", "LastReviewed");
		chapter.set("Pages", tocPages(c.path("Pages")));
		ArrayNode assets = chapter.putArray("SupportingAssets");
		for (JsonNode a : c.path("SupportingAssets"))
			copy(a, assets.addObject(), "Id", "Type", "Title", "LastUpdatedDate");
		return chapter;
	}

	private ArrayNode tocPages(JsonNode pages) {
		ArrayNode list = mapper.createArrayNode();
		for (JsonNode pg : pages) {
			ObjectNode page = copy(pg, list.addObject(), "Id", "Title", "ItemUrl", "LastUpdatedDate");
			page.put("HasContent", pg.has("Content") ? "true" : "false");
			if (pg.has("Pages"))
				page.set("Pages", tocPages(pg.get("Pages")));
		}
		return list;
	}

	private ObjectNode drug(ObjectNode d) {
		ObjectNode out = d.deepCopy();
		out.put("Type", "Drug");
		ArrayNode interactions = out.putArray("DrugInteraction");
		String id = str(d, "Id");
		for (JsonNode ix : drugs.path("Interactions")) {
			String other = null;
			boolean involved = false;
			for (JsonNode drugId : ix.path("Drugs")) {
				if (drugId.asText().equalsIgnoreCase(id))
					involved = true;
				else
					other = drugId.asText();
			}
			Entry otherDrug = other == null ? null : items.get(key(other));
			if (involved && otherDrug != null) {
				ObjectNode row = interactions.addObject();
				row.put("Id", str(ix, "Id"));
				row.put("Title", str(otherDrug.node, "Title"));
				row.put("Risk", str(ix, "Risk"));
			}
		}
		// The app reads these two as strings holding JSON arrays.
		out.put("DrugFoodInteraction", json(d.path("DrugFoodInteraction").isArray() ? d.get("DrugFoodInteraction") : mapper.createArrayNode()));
		out.put("DrugDiseaseInteraction", json(d.path("DrugDiseaseInteraction").isArray() ? d.get("DrugDiseaseInteraction") : mapper.createArrayNode()));
		return out;
	}

	private ObjectNode drugIndex(boolean entitled) {
		ObjectNode out = copy(drugs, mapper.createObjectNode(), "Id", "Title", "LastUpdatedDate");
		out.put("Type", "DrugReference");
		ArrayNode sections = out.putArray("Sections");
		if (entitled) {
			TreeMap<String, List<JsonNode>> byLetter = new TreeMap<String, List<JsonNode>>();
			for (JsonNode d : drugs.path("Drugs")) {
				String letter = str(d, "Title").substring(0, 1).toUpperCase(Locale.US);
				byLetter.computeIfAbsent(letter, k -> new ArrayList<JsonNode>()).add(d);
			}
			for (Map.Entry<String, List<JsonNode>> letter : byLetter.entrySet()) {
				ObjectNode section = sections.addObject();
				section.put("Id", str(drugs, "Id") + "-" + letter.getKey());
				section.put("Title", letter.getKey());
				ArrayNode list = section.putArray("Drugs");
				for (JsonNode d : letter.getValue())
					copy(d, list.addObject(), "Id", "Title", "BrandNames", "ItemUrl", "LastUpdatedDate").put("Type", "Drug");
			}
		}
		return out;
	}

	/** The content items of one product (pages and supporting assets). */
	List<Entry> productItems(JsonNode product) {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry e : items.values()) {
			if (e.product == product && (e.kind.equals("page") || e.kind.equals("asset")))
				list.add(e);
		}
		return list;
	}

	List<Entry> ofKind(String kind) {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry e : items.values()) {
			if (e.kind.equals(kind))
				list.add(e);
		}
		return list;
	}

	/** The size of the items' JSON, shown by the app in Settings. */
	String size(List<Entry> entries) {
		long bytes = 0;
		for (Entry e : entries)
			bytes += json(item(e, true)).length();
		return ((bytes + 1023) / 1024) + " KB";
	}

	// ---- search ----

	/**
	 * The search collections, keyed as the products' *Collection values: each product's openable
	 * pages and guidelines, and the shared drug and calculator collections.
	 */
	Map<String, List<Entry>> collections() {
		Map<String, List<Entry>> map = new LinkedHashMap<String, List<Entry>>();
		for (JsonNode product : products) {
			List<Entry> pages = new ArrayList<Entry>();
			List<Entry> guidelines = new ArrayList<Entry>();
			for (Entry e : items.values()) {
				if (e.product != product)
					continue;
				if (e.kind.equals("page") && e.node.has("Content"))
					pages.add(e);
				else if (e.kind.equals("guideline"))
					guidelines.add(e);
			}
			map.put(str(product, "SpecialtyCollection"), pages);
			map.put(str(product, "GuidelinesCollection"), guidelines);
			map.putIfAbsent(str(product, "ToolCollection"), ofKind("tool"));
			map.putIfAbsent(str(product, "DrugCollection"), ofKind("drug"));
		}
		return map;
	}

	/** All the text of an item, tags stripped, for matching a search term. */
	String searchText(JsonNode node) {
		StringBuilder text = new StringBuilder();
		collectText(node, text);
		return plain(text.toString());
	}

	private void collectText(JsonNode node, StringBuilder text) {
		Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			String name = field.getKey();
			if (name.equals("Id") || name.endsWith("Url") || name.endsWith("Date") || name.equals("Pages") || name.equals("Type")
					|| name.equals("PubMedId") || name.equals("AccreditationId") || name.equals("CmeLabel") || name.equals("LastReviewed"))
				continue;
			collectValue(field.getValue(), text);
		}
	}

	private void collectValue(JsonNode value, StringBuilder text) {
		if (value.isTextual())
			text.append(' ').append(value.asText());
		else if (value.isObject())
			collectText(value, text);
		else if (value.isArray()) {
			for (JsonNode it : value)
				collectValue(it, text);
		}
	}

	/** The lower-case words of a search term; a hit needs all of them. */
	static String[] words(String term) {
		String trimmed = term == null ? "" : term.trim().toLowerCase(Locale.US);
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	static boolean matches(String text, String[] words) {
		if (words.length == 0)
			return false;
		String lower = text.toLowerCase(Locale.US);
		for (String word : words) {
			if (!lower.contains(word))
				return false;
		}
		return true;
	}

	/** About 160 characters of text around the first word, with the words in bold. */
	static String snippet(String text, String[] words) {
		int at = words.length == 0 ? 0 : Math.max(0, text.toLowerCase(Locale.US).indexOf(words[0]));
		int from = Math.max(0, at - 60);
		int to = Math.min(text.length(), from + 160);
		String part = (from > 0 ? "..." : "") + escape(text.substring(from, to)) + (to < text.length() ? "..." : "");
		for (String word : words) {
			if (!word.isEmpty())
				part = part.replaceAll("(?i)(" + Pattern.quote(escape(word)) + ")", "<b>$1</b>");
		}
		return part;
	}

	static String plain(String html) {
		return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- small helpers ----

	static String key(String id) {
		return id == null ? "" : id.trim().toLowerCase(Locale.US);
	}

	/** The field as text, or null when it is absent or JSON null. */
	static String str(JsonNode node, String field) {
		JsonNode value = node == null ? null : node.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}

	static ObjectNode copy(JsonNode from, ObjectNode to, String... fields) {
		for (String field : fields) {
			if (from.has(field))
				to.set(field, from.get(field).deepCopy());
		}
		return to;
	}

	String json(JsonNode node) {
		try {
			return mapper.writeValueAsString(node);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dates as the app writes and reads them: MM/dd/yyyy kk:mm:ss (hour 24 reads as 0). */
	static Date parseDate(String text) {
		try {
			return text == null ? null : new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	static String formatDate(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(date);
	}
}
