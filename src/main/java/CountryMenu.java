/**
 * Lists each name in CountryData.countries as a choice item, all sharing one action; choosing an
 * item stores its index through Settings.setCountry and shows the main screen.
 */
public final class CountryMenu extends ListScreen
{
	public CountryMenu()
	{
		MenuAction action = new MenuAction()
		{
			public final String getLabel()
			{
				return "";
			}

			public final void onSelect()
			{
				onItemSelected();
			}
		};

		for (int i = 0; i < CountryData.countries.length; i++)
		{
			ChoiceItem item = new ChoiceItem(action);
			item.setText(CountryData.countries[i]);
			addItem(item);
		}

		setTitle("Chọn quốc gia");
		setSoftLabels("Chọn", null);
		setSelectedIndex(0);
	}

	public final void onItemSelected()
	{
		int selectedIndex = getSelectedIndex();
		// A negative index means no item is selected, so nothing is stored.
		if (selectedIndex >= 0)
		{
			Settings.setCountry(selectedIndex);
			MainMenu.getMainScreen().show();
		}
	}
}
