/*
 * Fetches advert text and images for the renderer's ad slots and hands them to the game engine's
 * renderer. run picks one of four request sequences from the engine's levelWidth and flags. Each
 * request builds key/value parameters, calls requestData on a base address chosen by mode, and
 * decodes the reply. When the renderer accepts the text, run stores it with setAd and calls
 * loadEntries to fetch each entry's images. The public static arrays categoryIds, itemIds and
 * entryLists are read here but never filled by this class. Unless an Error escapes, run ends by
 * clearing AdRenderer.loading and calling setMenu(1).
 */
package unnamed;

import java.util.Vector;

public final class AdLoader implements Runnable {

	/**
	 * Decoded main image of the current type 1 entry in loadEntries.
	 */
	private byte[] imageBytesA = null;

	/**
	 * Decoded main image of the current type 2 entry in loadEntries.
	 */
	private byte[] imageBytesB = null;

	/**
	 * Reply text of the slots[0] request with overlay "-1", stored with setAd under slot 8.
	 */
	private String responseOne;

	/**
	 * Reply text of the slots[0] request with overlay "0", stored under slot 7.
	 */
	private String responseTwo;

	/**
	 * Reply text of the levelWidth 3 request, stored under slot 9.
	 */
	private String responseThree;

	/**
	 * Reply text of the "0"/"0" request in the animFrames branch, stored under slot 6.
	 */
	private String responseFour;

	/**
	 * Reply text of the categoryIds[0] request with overlay "0", stored under slot 7.
	 */
	private String responseFive;

	/**
	 * Reply text of the categoryIds[0] request with overlay "-1", stored under slot 8.
	 */
	private String responseSix;

	/**
	 * Element 0 is sent as the "ca" parameter and element 6 is parsed as the entry count in
	 * loadEntries. The array starts with eight null slots and is set to null by clearCache.
	 */
	public static String[] categoryIds = new String[8];

	/**
	 * The animFrames branch makes one image request per element; a null array throws there and
	 * ends in run's catch.
	 */
	public static String[] itemIds;

	/**
	 * Indexed by entry number. Element 0 of each is a Vector holding the type text at 0, an image
	 * id at 2 and a thumbnail id or "-1" at 3.
	 */
	public static Vector[] entryLists;

	public static String[] urls;

	/**
	 * Rebuilt for each entry that yields at least one image; it holds the image bytes first, then
	 * the thumbnail bytes.
	 */
	private Vector imageVector;

	/**
	 * Decoded thumbnail of the current entry; reset to null at the start of each entry.
	 */
	private byte[] thumbnailBytes = null;

	public static int retryCount;

	public static int loadCounter;

	/**
	 * Runs the request sequence for the current engine state, then updates energy and menu state.
	 * A failure part-way leaves the slots already handled set and skips the rest.
	 */
	public final void run() {
		try {
			// The first test passes when canvas is true or message is false. The later levelWidth
			// 1 branches are reached only when canvas is false and message is true, and they split
			// on animFrames. Any levelWidth other than 1 or 3 makes no request.
			if (LicenseChecker.gameEngine.levelWidth == 1
					&& (LicenseChecker.gameEngine.canvas || !LicenseChecker.gameEngine.message)) {
				byte[] decodedResponse;

				// Slot 0 with overlay "-1"; its reply feeds slot 8 and entry index 2.
				String[] rawResponse = buildParams(AdRenderer.slots[0], "-1");

				// Mode 1 decodes with the renderer's decodeWith against remoteBase; any other mode
				// uses the static AdRenderer.decode against localBase. Both append cameraOffsetX
				// to the address.
				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				// Starting from "" means a null decode still hands isValid a string instead of
				// throwing.
				responseOne = "";
				if (decodedResponse != null) {
					responseOne = new String(decodedResponse, "UTF-8");
				}
				// An invalid reply still calls setAd with "", so slot 8 is set to empty text
				// rather than left unchanged.
				if (LicenseChecker.gameEngine.renderer.isValid(responseOne,
						false, true)) {
					// In this branch canvas is true or message is false, so active && !canvas &&
					// message is always false. The display flag passed here is therefore always
					// true.
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							responseOne, 8);
					loadEntries(2,
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message));
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							"", 8);
				}

				// The same request with overlay "0"; its reply feeds slot 7 and entry index 1.
				rawResponse = buildParams(AdRenderer.slots[0], "0");

				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseTwo = "";
				if (decodedResponse != null) {
					responseTwo = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseTwo,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							responseTwo, 7);
					loadEntries(1,
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message));
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							"", 7);
				}
			} else if (LicenseChecker.gameEngine.levelWidth == 1
					&& LicenseChecker.gameEngine.animFrames) {
				// Here canvas is false and message is true, so every display flag below reduces to
				// !active. For example, active true passes false.
				String[] rawResponse = buildParams("0", "0");
				byte[] decodedResponse;
				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseFour = "";
				if (decodedResponse != null) {
					responseFour = new String(decodedResponse, "UTF-8");
				}
				// The only isValid call that passes true as its second argument.
				if (LicenseChecker.gameEngine.renderer.isValid(responseFour,
						true, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							responseFour, 6);
					loadEntries(0,
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message));
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							"", 6);
				}

				// Collects one decoded image per item. Position i matches itemIds[i], and null
				// replies are inserted as well.
				Vector vector = new Vector();

				for (int i = 0; i < itemIds.length; i++) {
					// Item requests use the "in" key and append secondaryOffset instead of
					// cameraOffsetX.
					rawResponse = new String[] {
							"cn",
							LicenseChecker.gameEngine.listQueueSlots,
							"ca",
							categoryIds[0],
							"in",
							itemIds[i],
							"w",
							LicenseChecker.gameEngine.drawQueue,
							"h",
							LicenseChecker.gameEngine.bulletCount };

					if (LicenseChecker.gameEngine.mode == 1) {
						LicenseChecker.gameEngine.isKey8Pressed();
						decodedResponse = LicenseChecker.gameEngine.renderer
								.decodeWith(LicenseChecker.gameEngine
										.requestData(new StringBuffer().append(
												AdRenderer.remoteBase).append(
												LicenseChecker.gameEngine.secondaryOffset)
												.toString(), rawResponse,
												false), "");
					} else {
						LicenseChecker.gameEngine.isKey8Pressed();
						decodedResponse = AdRenderer.decode(LicenseChecker.gameEngine
								.requestData(new StringBuffer().append(AdRenderer.localBase)
										.append(
												LicenseChecker.gameEngine.secondaryOffset)
										.toString(), rawResponse, false), "");
					}

					vector.insertElementAt(decodedResponse, i);

				}

				// With no items, setImages is not called at all.
				if (itemIds.length != 0) {

					LicenseChecker.gameEngine.renderer.setImages(
							vector,
							!(LicenseChecker.gameEngine.active && !LicenseChecker.gameEngine.canvas));
				}

				// Repeats the "-1"/"0" pair of the first branch, but sends categoryIds[0] instead
				// of slots[0].
				rawResponse = buildParams(categoryIds[0], "-1");

				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseSix = "";
				if (decodedResponse != null) {
					responseSix = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseSix,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							responseSix, 8);
					loadEntries(2,
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message));
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							"", 8);
				}

				rawResponse = buildParams(categoryIds[0], "0");

				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseFive = "";
				if (decodedResponse != null) {
					responseFive = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseFive,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							responseFive, 7);
					loadEntries(1,
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message));
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							!(LicenseChecker.gameEngine.active
									&& !LicenseChecker.gameEngine.canvas && LicenseChecker.gameEngine.message),
							"", 7);
				}

			} else if (LicenseChecker.gameEngine.levelWidth == 1
					&& !LicenseChecker.gameEngine.animFrames) {
				// Same two requests as the first branch. Here the display flag passed is active
				// itself, not !active.
				String[] rawResponse = buildParams(AdRenderer.slots[0], "-1");
				byte[] decodedResponse;
				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseOne = "";
				if (decodedResponse != null) {
					responseOne = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseOne,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, responseOne, 8);
					loadEntries(2, LicenseChecker.gameEngine.active);
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, "", 8);
				}
				rawResponse = buildParams(AdRenderer.slots[0], "0");
				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseTwo = "";
				if (decodedResponse != null) {
					responseTwo = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseTwo,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, responseTwo, 7);
					loadEntries(1, LicenseChecker.gameEngine.active);
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, "", 7);
				}
			} else if (LicenseChecker.gameEngine.levelWidth == 3) {
				// The only three-wide request sends slots[0] and slots[1] as category and overlay,
				// and its reply feeds slot 9 and entry index 3.
				String[] rawResponse = buildParams(AdRenderer.slots[0], AdRenderer.slots[1]);
				byte[] decodedResponse;
				if (LicenseChecker.gameEngine.mode == 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = LicenseChecker.gameEngine.renderer
							.decodeWith(LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
									"");
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					decodedResponse = AdRenderer.decode(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.localBase)
											.append(
													LicenseChecker.gameEngine.cameraOffsetX)
											.toString(), rawResponse, false),
							"");
				}

				responseThree = "";
				if (decodedResponse != null) {
					responseThree = new String(decodedResponse, "UTF-8");
				}
				if (LicenseChecker.gameEngine.renderer.isValid(responseThree,
						false, true)) {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, responseThree, 9);
					loadEntries(3, LicenseChecker.gameEngine.active);
				} else {
					LicenseChecker.gameEngine.renderer.setAd(
							LicenseChecker.gameEngine.active, "", 9);
				}
			}
			// Energy is raised by one per run until it reaches 2. Starting at 0, two runs each
			// increment it and call AdRenderer.advance, and later runs skip this step.
			int energy = 2;
			LicenseChecker.gameEngine.powerLevel = true;
			if (LicenseChecker.gameEngine.levelWidth == 1
					&& LicenseChecker.gameEngine.energy < energy) {
				LicenseChecker.gameEngine.energy++;
				AdRenderer.advance();
			}
			// These last steps are repeated in the catch, so an Exception still ends with loading
			// cleared and menu 1 set. In that case the energy step is skipped.
			AdRenderer.loading = false;
			LicenseChecker.gameEngine.isKey8Pressed();
			LicenseChecker.gameEngine.setMenu(1);
		} catch (Exception e) {
			LicenseChecker.gameEngine.powerLevel = true;
			AdRenderer.loading = false;
			LicenseChecker.gameEngine.isKey8Pressed();
			LicenseChecker.gameEngine.setMenu(1);

		}
	}

	/**
	 * After this, a run that reaches categoryIds, itemIds or entryLists throws and finishes
	 * through its catch.
	 */
	public static void clearCache() {
		itemIds = null;
		urls = null;
		categoryIds = null;
		entryLists = null;
	}

	/**
	 * Walks the first categoryIds[6] entries of entryLists. For each one it fetches the image and
	 * optional thumbnail and passes any bytes obtained to addEntry. adIndex and displayAdArea are
	 * forwarded unchanged.
	 */
	private void loadEntries(int adIndex, boolean displayAdArea) {
		Vector temp = null;
		int categoryCount = 0;

		// parseInt throws on null or non-numeric text. entryLists must hold at least this many
		// elements, or an index exception ends the call.
		categoryCount = Integer.parseInt(categoryIds[6]);

		for (int i = 0; i < categoryCount; i++) {
			temp = new Vector();

			// The Vector created on the line above is replaced at once by the stored entry.
			temp = (Vector) entryLists[i].elementAt(0);
			// Without this reset, an entry with thumbnail id "-1" would reuse the previous entry's
			// thumbnail.
			thumbnailBytes = null;

			// Types other than 1 and 2 fall through the switch and add nothing.
			int adType = Integer.valueOf((String) temp.elementAt(0))
					.intValue();

			switch (adType) {
			case 1:

				// A type 1 entry whose image id is "-1" is skipped entirely, including its
				// thumbnail.
				if (!temp.elementAt(2).equals("-1")) {

					// The image request uses the "ii" key with the entry's id at element 2.
					String[] requestData = { "cn",
							LicenseChecker.gameEngine.listQueueSlots, "ca", categoryIds[0],
							"ii", (String) temp.elementAt(2), "w",
							LicenseChecker.gameEngine.drawQueue, "h",
							LicenseChecker.gameEngine.bulletCount };

					if (LicenseChecker.gameEngine.mode == 1) {
						LicenseChecker.gameEngine.isKey8Pressed();
						imageBytesA = LicenseChecker.gameEngine.renderer
						.decodeWith(
								LicenseChecker.gameEngine
										.requestData(
												new StringBuffer()
														.append(AdRenderer.remoteBase)
														.append(
																LicenseChecker.gameEngine.secondaryOffset)
														.toString(),
												requestData, false), "");
					
					} else {
						LicenseChecker.gameEngine.isKey8Pressed();
						imageBytesA = AdRenderer.decode(LicenseChecker.gameEngine
								.requestData(new StringBuffer().append(AdRenderer.localBase)
										.append(
												LicenseChecker.gameEngine.secondaryOffset)
										.toString(), requestData, false), "");

					}

					// The thumbnail is fetched only when element 3 is not "-1"; it uses the "ai"
					// key.
					if (!temp.elementAt(3).equals("-1")) {

						String[] requestParams = { "cn",
								LicenseChecker.gameEngine.listQueueSlots, "ca", categoryIds[0],
								"ai", (String) temp.elementAt(3), "w",
								LicenseChecker.gameEngine.drawQueue, "h",
								LicenseChecker.gameEngine.bulletCount };
						if (LicenseChecker.gameEngine.mode == 1) {
							LicenseChecker.gameEngine.isKey8Pressed();
							thumbnailBytes= LicenseChecker.gameEngine.renderer
									.decodeWith(
											LicenseChecker.gameEngine
													.requestData(
															new StringBuffer()
																	.append(AdRenderer.remoteBase)
																	.append(
																			LicenseChecker.gameEngine.secondaryOffset)
																	.toString(),
															requestParams, false),
											"");
							
						} 
						
						else {
							LicenseChecker.gameEngine.isKey8Pressed();
							thumbnailBytes = AdRenderer.decode(
															LicenseChecker.gameEngine
																	.requestData(
																			new StringBuffer()
																					.append(AdRenderer.localBase)
																					.append(
																							LicenseChecker.gameEngine.secondaryOffset)
																					.toString(),
																			requestParams,
																			false),
																			"");
							
						}
					}

					// An entry is added only if at least one decode returned bytes. For example,
					// with a null image and a valid thumbnail, the Vector holds just the
					// thumbnail.
					if (imageBytesA != null || thumbnailBytes != null) {
						imageVector = new Vector();
						if (imageBytesA != null) {
							imageVector.addElement(imageBytesA);
						}

						if (thumbnailBytes != null) {
							imageVector.addElement(thumbnailBytes);
						}

						// Only the first entry, i == 0, passes true as addEntry's third argument.
						if (i == 0) {
							LicenseChecker.gameEngine.renderer.addEntry(displayAdArea,
									adIndex, true, imageVector);
						} else {
							LicenseChecker.gameEngine.renderer.addEntry(displayAdArea,
									adIndex, false, imageVector);
						}
					}
				}
				break;

			case 2:

				// Unlike type 1, a type 2 entry always requests its image, even when its id is
				// "-1".
				String[] params = { "cn",
						LicenseChecker.gameEngine.listQueueSlots, "ca", categoryIds[0],
						"ii", (String) temp.elementAt(2), "w",
						LicenseChecker.gameEngine.drawQueue, "h",
						LicenseChecker.gameEngine.bulletCount };
				if (LicenseChecker.gameEngine.mode== 1) {
					LicenseChecker.gameEngine.isKey8Pressed();
					imageBytesB = LicenseChecker.gameEngine.renderer.decodeWith(
							LicenseChecker.gameEngine.requestData(
									new StringBuffer().append(AdRenderer.remoteBase).append(
											LicenseChecker.gameEngine.secondaryOffset).toString(),
									params, false), "");
					
				} else {
					LicenseChecker.gameEngine.isKey8Pressed();
					imageBytesB = AdRenderer.decode(LicenseChecker.gameEngine
							.requestData(new StringBuffer().append(AdRenderer.localBase)
									.append(
											LicenseChecker.gameEngine.secondaryOffset)
									.toString(), params, false), "");
				
				}

				// The optional thumbnail follows the same "-1" rule as type 1.
				if (!temp.elementAt(3).equals("-1")) {

					String[] requestParams = { "cn",
							LicenseChecker.gameEngine.listQueueSlots, "ca", categoryIds[0],
							"ai", (String) temp.elementAt(3), "w",
							LicenseChecker.gameEngine.drawQueue, "h",
							LicenseChecker.gameEngine.bulletCount };
					
					if (LicenseChecker.gameEngine.mode == 1) {
						LicenseChecker.gameEngine.isKey8Pressed();
						thumbnailBytes = LicenseChecker.gameEngine.renderer
								.decodeWith(
										LicenseChecker.gameEngine
												.requestData(
														new StringBuffer()
																.append(AdRenderer.remoteBase)
																.append(
																		LicenseChecker.gameEngine.secondaryOffset)
																.toString(),
														requestParams, false),
										"");
						
					}
					
					else {
						LicenseChecker.gameEngine.isKey8Pressed();
						thumbnailBytes  = AdRenderer.decode(
														LicenseChecker.gameEngine
																.requestData(
																		new StringBuffer()
																				.append(AdRenderer.localBase)
																				.append(
																						LicenseChecker.gameEngine.secondaryOffset)
																				.toString(),
																		requestParams,
																		false),
																		"");
						
					}
				}

				// The same add rule as type 1, using imageBytesB.
				if (imageBytesB != null || thumbnailBytes != null) {
					imageVector = new Vector();

					if (imageBytesB != null) {
						imageVector.addElement(imageBytesB);
					}

					if (thumbnailBytes != null) {
						imageVector.addElement(thumbnailBytes);
					}

					if (i == 0) {
						LicenseChecker.gameEngine.renderer.addEntry(displayAdArea,
								adIndex, true, imageVector);
					} else {
						LicenseChecker.gameEngine.renderer.addEntry(displayAdArea,
								adIndex, false, imageVector);
					}
				}
				break;

			}
		}

	}

	/**
	 * Returns 16 strings as eight key/value pairs. For example, buildParams("5", "-1") puts "5"
	 * after "ca" and "-1" after "oi", with the fixed "v" value and engine fields filling the rest.
	 */
	private static String[] buildParams(String categoryId, String overlayId) {
		return new String[] { "cn", LicenseChecker.gameEngine.listQueueSlots, "s",
				AdRenderer.serviceIds[0], "ca", categoryId, "oi", overlayId, "v",
				"18973", "w", LicenseChecker.gameEngine.drawQueue, "h",
				LicenseChecker.gameEngine.bulletCount, "ci", LicenseChecker.gameEngine.appKey };
	}
}
