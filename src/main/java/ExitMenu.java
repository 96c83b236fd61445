/*
 * Builds the exit confirmation list: a question, two choices that either end the MIDlet or return
 * to the main screen, a warning label and up to six optional link entries. The soft keys repeat
 * the two choices through separate MenuAction instances, so the list and the keys lead to the same
 * effects. Link entries come from application properties, with fallbacks to LinkOpener. Each link
 * entry opens its target through LinkOpener when selected.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ExitMenu extends ListScreen {

	private final MenuAction exitYesItem = new MenuAction() {

		public final String getLabel() {
			return "Có";
		}

		public final void onSelect() {
			AppContext.midlet.notifyDestroyed();
		}
	};
	private final MenuAction exitNoItem = new MenuAction() {

		public final String getLabel() {
			return "Ko";
		}

		public final void onSelect() {
			MainMenu.getMainScreen().show();
		}
	};
	private final TextItem questionText = new TextItem("Bạn muốn thoát khỏi trò chơi？");
	private final TextItem warningLabel = new TextItem("Khuyến cáo:");

	public ExitMenu() {
		super();

		setTitle("Thoát");
		setSoftLabels(exitYesItem.getLabel(), exitNoItem.getLabel());

		addItem(questionText);
		addItem(new ChoiceItem(new MenuAction() {

			public final String getLabel() {
				return "Có";
			}

			public final void onSelect() {
				AppContext.midlet.notifyDestroyed();
			}
		}));
		addItem(new ChoiceItem(new MenuAction() {

			public final String getLabel() {
				return "Ko";
			}

			public final void onSelect() {
				MainMenu.getMainScreen().show();
			}
		}));
		addItem(warningLabel);

		//getting manual links
		MIDlet m = AppContext.midlet;
		// Slots 0 through 5. A slot without its own property uses LinkOpener.getLinkUrl(3 + i), so
		// slot 2 reads index 5. Slot 1 first tries the ShtrafyURL property, with a fixed label put
		// in front of it.
		for (int i = 0; i <= 5; i++) {
			String url = m.getAppProperty("Link" + i);
			if (null == url) {
				if (1 == i) {
					url = m.getAppProperty("ShtrafyURL");
					url = (null != url) ? "SDATốt#" + url : null;
				}
                                
                                if (null == url) {
                                    url = LinkOpener.getLinkUrl(3 + i);
                                }
			}

			// Null or empty values add no entry, so a missing slot is simply left out of the list.
			if (null != url && url.length() > 0) {
				final String linkLabel;
				final String linkTarget;
				// "label#target"; without '#' the whole value is both
				int hash = url.indexOf('#');
				if (hash >= 0) {
					linkLabel = url.substring(0, hash);
					linkTarget = url.substring(hash + 1);
				} else {
					linkLabel = linkTarget = url;
				}

				ChoiceItem item = new ChoiceItem(new MenuAction() {
					private String label = linkLabel, target = linkTarget;

					public final String getLabel() {
						return label;
					}

					public final void onSelect() {
                                            LinkOpener.openUrl(target);
					}
				});

				Image icon = loadImage("link" + i + ".png");
				item.setImage(icon);

				addItem(item);
			}
		}

		setSelectedIndex(0);
		keyPressed(-6);
	}

	/**
	 * Returns null on any failure, such as a missing resource, so the item gets a null image
	 * instead of construction aborting.
	 */
	private static Image loadImage(String s) {
		try {
			Image image = Image.createImage("/images/" + s);
			return image;
		} catch (Exception exception) {
			return null;
		}
	}

	public final void onLeftSoftKey() {
		exitYesItem.onSelect();
	}

	public final void onRightSoftKey() {
		exitNoItem.onSelect();
	}
}
