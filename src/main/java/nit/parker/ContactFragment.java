/*
 * Shows the contact details of one of eighteen national offices in a UITableView and lets the user
 * switch office through a picker list. When the view is created, setLocale maps the default
 * locale's language to an office index in the shared country field. createList then fills the
 * table from that index, and the table is committed before the view is returned. Tapping the first
 * row inflates a second table listing the same eighteen offices and adds it to the content layout.
 * Picking a row writes its position straight into country, rebuilds and recommits the main table,
 * and removes the picker; each resume also sends an analytics screen view.
 */
package nit.parker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The two inner listeners read and write these fields from UI callbacks, and country is the single
 * value that decides which office's rows are shown.
 */
public class ContactFragment extends Fragment{

	/**
	 * Obtained in onCreateView and used in onResume; the fragment lifecycle runs onCreateView
	 * first, so the tracker is set by the time a screen view is sent.
	 */
	private Tracker mTracker;
	/**
	 * The main table holds seven rows: row 0 is the office header with its flag, and rows 1 to 6
	 * hold the address, phone, e-mail, web, Facebook and Twitter entries.
	 */
	UITableView tableView;
	/**
	 * The picker's table, whose row positions double as office indexes, so its row order must stay
	 * aligned with the cases in createList.
	 */
	UITableView countryTableView;
	/**
	 * Office index in the range 0 to 17, read by createList and written by setLocale from the
	 * locale or by CountryClickListener from a picker row; any value outside that range falls to
	 * createList's default, which shows the same rows as index 0.
	 */
	int country = 0;
	View view;
	/**
	 * The content layout that the picker view is added to on a header tap and removed from after a
	 * choice.
	 */
	ViewGroup viewGroup;
	/**
	 * The most recently inflated picker, kept so that CountryClickListener can remove that same
	 * view once a row is chosen.
	 */
	View countryListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// attachToRoot is false because the framework attaches the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_contact, container, false);	
		viewGroup = (ViewGroup)view.findViewById(R.id.contentLayout);
        tableView = (UITableView) view.findViewById(R.id.tableView);           
        // setLocale must run before createList, because createList reads the country index that
        // setLocale writes.
        setLocale();
        createList();
        // Rows are added first and committed once the list is complete, the same add-then-commit
        // order CountryClickListener follows after a rebuild.
        tableView.commit();
        
		// Requires the application object to be an AnalyticsApplication; otherwise the cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
        
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The screen name is set on the tracker before the hit is built, so the screen view sent
		// on every resume, including a return to this fragment, carries it.
		mTracker.setScreenName("Contactinformatie");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Declaration order matches the office indexes 0 to 17 used by setLocale, createList and the
	 * picker, though setLocale maps each constant to its number explicitly.
	 */
	public enum Country {
		nl("nl"), en("en"), de("de"), fr("fr"), it("it"), se("sv"), pl("pl"), dk("da"), cz("cs"), be, at, fi("fi"), es("es"), pt("pt"), ir("ga"), no("nb", "no"), ch, tk("tr");

		/**
		 * The language codes, as Locale.getLanguage returns them, that pick this office. The
		 * offices of be, at and ch, whose languages are other offices', have none.
		 */
		final List<String> languages;

		/**
		 * be, at and ch pass no arguments, so their list is empty and contains never matches them;
		 * those offices can be reached only from the picker.
		 */
		Country(String... languages) {
			this.languages = Arrays.asList(languages);
		}
	}
	
	/**
	 * Maps the default locale's language to a Country. A language that no constant lists falls
	 * back to nl.
	 */
	private void setLocale(){
		// getLanguage gives a lowercase language code, so a Swedish locale yields sv and picks se,
		// and Irish yields ga and picks ir, even though the constant names differ from the codes.
		String language = Locale.getDefault().getLanguage();
		// Unsupported language: fall back to the first entry
		Country countryCode = Country.nl;
		// Every code appears in at most one constant's list, so at most one office matches and the
		// overwrite order of the loop does not matter. For example, nb and no both give the no
		// office, while ja matches nothing and leaves nl.
		for (Country office : Country.values()) {
			if (office.languages.contains(language)) {
				countryCode = office;
			}
		}
		
		// Explicit mapping from constant to table index; for example, se gives 5, which createList
		// shows as the Sverige block and which is also row 5 in the picker. A new constant without
		// its own case here would fall to default and show index 0.
		switch(countryCode) {
	    case nl:
	    	country=0;
	    break;
	    case en:
	    	country=1;
	    break;
	    case de:
	    	country=2;
	    break;
	    case fr:
	    	country=3;
	    break;
	    case it:
	    	country=4;
	    break;
	    case se:
	    	country=5;
	    break;
	    case pl:
	    	country=6;
	    break;
	    case dk:
	    	country=7;
	    break;	    
	    case cz:
	    	country=8;
	    break;
	    case be:
	    	country=9;
	    break;
	    case at:
	    	country=10;
	    break;
	    case fi:
	    	country=11;
	    break;
	    case es:
	    	country=12;
	    break;
	    case pt:
	    	country=13;
	    break;
	    case ir:
	    	country=14;
	    break;
	    case no:
	    	country=15;
	    break;
	    case ch:
	    	country=16;
	    break;
	    case tk:
	    	country=17;
	    break;
        default:
        	country=0;
        break;	    	    	    	    	    	    	    	    	    	    	    	    	    	    	        
		}
	}
	
	/**
	 * Rebuilds the main table for the current country index; it runs from onCreateView and again
	 * from CountryClickListener, and leaves the commit to the caller.
	 */
	private void createList() {		
        // Clearing is needed because createList runs again on every office change; without it, the
        // new office's seven rows would be appended below the old ones.
        tableView.clear();
		// A fresh listener is attached on every rebuild and replaces the previous one.
		CustomClickListener listener = new CustomClickListener();		
        tableView.setClickListener(listener);                      
                
        // Each case adds the same seven rows in the same order, so row 0 is always the header
        // whose tap opens the picker.
        switch(country) {
        case 0:
            // Header row at index 0 with the flag, the country name and an empty second text.
            tableView.addBasicItem(R.drawable.flag_nl, "Nederland", "");
            // An embedded \n separates the address lines within a single row's value.
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Voorbeeldstraat 1\n1000AA Voorbeeldstad\nNetherlands", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+31(0)100 000000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.nl@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company-nl.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompanyBenelux", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleBenelux", false));
            break;
        
        case 1:
            tableView.addBasicItem(R.drawable.flag_en, "United Kingdom", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Example Road\nSampletown, AB1 2CD\nUnited Kingdom", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+44 1000 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.uk@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/uk", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
        
        case 2:
            tableView.addBasicItem(R.drawable.flag_de, "Deutschland", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Musterstrasse 1\n12345 Musterstadt\nDeutschland", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+49 100 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.germany@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/de", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "de-de.facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
        
        case 3:
            tableView.addBasicItem(R.drawable.flag_fr, "France", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "1, rue de l'Exemple\n00000 Villexemple\nFrance", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+33 1 00 00 00 00", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.france@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company-france.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 4:
            tableView.addBasicItem(R.drawable.flag_it, "Italia", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Via Esempio 1\n00000 Cittaesempio (XX)\nItalia", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+3900000000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.italy@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/it", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 5:
            tableView.addBasicItem(R.drawable.flag_sv, "Sverige", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Box 0000\nSE-000 00 Exempelstad\nSverige", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+46800000000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.sweden@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/se", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 6:
            tableView.addBasicItem(R.drawable.flag_pl, "Polska", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "ul. Przykladowa 1\n00-000 Przykladowo\nPolska", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+48 00 000 00 00", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.poland@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/pl", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 7:
            tableView.addBasicItem(R.drawable.flag_da, "Danmark", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Eksempelvej 1\n0000 Eksempelby\nDanmark", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+45 0000 0000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.dk@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/dk", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 8:
            tableView.addBasicItem(R.drawable.flag_cs, "Česká republika", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Ukazkova 1\n000 00 Ukazkov\nČeská republika", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+420 000 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.czechrepublic@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/cz", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // setLocale never produces 9, 10 or 16, because be, at and ch list no languages; so this
        // block appears only after a picker choice.
        case 9:
            tableView.addBasicItem(R.drawable.flag_fr_be, "Belgium", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Avenue Exemple 1\n0000 Villexemple\nBelgium", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+32 00 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.Belgium@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/be", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // Like 9 and 16, index 10 is reachable only from the picker.
        case 10:
            tableView.addBasicItem(R.drawable.flag_de_at, "Österreich", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Musterstrasse 1\n0000 Musterort\nÖsterreich", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+43 0000 00000 0", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.austria@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/at", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
                   
        case 11:
            tableView.addBasicItem(R.drawable.flag_fi, "Suomi", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Esimerkkitie 1\n00000 Esimerkkikaupunki\nSuomi", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+358 00 000 0000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.finland@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/fi", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 12:
            tableView.addBasicItem(R.drawable.flag_es, "España", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "C/ Ejemplo, 1\n00000 Ciudad Ejemplo\nEspaña", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+34 000 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.spain@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/es", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 13:
            tableView.addBasicItem(R.drawable.flag_pt, "Portugal", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Rua Exemplo 1\n0000-000 Cidade Exemplo\nPortugal", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+351 00 000 0000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.portugal@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/pt", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // Index 14 comes from the ga language code through the ir constant.
        case 14:
            tableView.addBasicItem(R.drawable.flag_en_ie, "Ireland", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Example Business Park, Example Road\nCo.Sample\nIreland", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+353 00 000 000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.ireland@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/ir", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // Index 15 is chosen when the language code is either nb or no.
        case 15:
            tableView.addBasicItem(R.drawable.flag_nb, "Norge", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "P.O. Box 0000\n0000 Eksempelby\nNorge", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+47 00 00 00 00", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.norway@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/no", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        case 16:
            tableView.addBasicItem(R.drawable.flag_de_ch, "Suisse", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Rue Exemple 1\n0000 Villexemple\nSuisse", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+41 00 000 00 00", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.switzerland@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/ch", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // Last valid index; the picker's final row, Türkiye at position 17, must stay aligned with
        // this case.
        case 17:
            tableView.addBasicItem(R.drawable.flag_tr, "Türkiye", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Ornek Mah. Ornek Sokak. No:1\n00000 Ornekkoy\nTürkiye", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+90 000 000 00 00", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.turkey@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company.example/tr", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompany", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleCompany", false));
            break;
            
        // Any index outside 0 to 17 shows the same rows as case 0, so the table is not left empty
        // after clear.
        default:
            tableView.addBasicItem(R.drawable.flag_nl, "Nederland", "");
            tableView.addBasicItem(new BasicItem(R.drawable.map_marker, "Address", "Voorbeeldstraat 1\n1000AA Voorbeeldstad\nNetherlands", false));
            tableView.addBasicItem(new BasicItem(R.drawable.phone, "Phone", "+31(0)100 000000", false));
            tableView.addBasicItem(new BasicItem(R.drawable.envelope, "E-mail", "contact.nl@company.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.compass, "Internet", "http://www.company-nl.example", false));
            tableView.addBasicItem(new BasicItem(R.drawable.book, "Facebook", "facebook.com/ExampleCompanyBenelux", false));
            tableView.addBasicItem(new BasicItem(R.drawable.bird, "Twitter", "@ExampleBenelux", false));
            break;
        }        
	}

    /**
     * Handles taps on the main table; only the header row at index 0 opens the picker, and taps on
     * detail rows do nothing.
     */
    private class CustomClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
			if(index == 0){
				// Inflated with viewGroup as parent so its layout parameters resolve against it,
				// but not attached until addView below; each header tap builds a new picker view.
				countryListView = getActivity().getLayoutInflater().inflate(R.layout.select_country, viewGroup, false);	
				
				countryTableView = (UITableView) countryListView.findViewById(R.id.tableView3);            
		        // The picker gets its own listener, which turns the chosen row position back into
		        // an office index.
		        CountryClickListener countryListener = new CountryClickListener();
		        countryTableView.setClickListener(countryListener);   
		        // Rows are added in index order 0 to 17, the same order as createList's cases,
		        // because CountryClickListener uses the row position directly as the country
		        // value.
		        countryTableView.addBasicItem(R.drawable.flag_nl, "Nederland", "");
		        countryTableView.addBasicItem(R.drawable.flag_en, "United Kingdom", "");
		        countryTableView.addBasicItem(R.drawable.flag_de, "Deutschland", "");
		        countryTableView.addBasicItem(R.drawable.flag_fr, "France", "");
		        countryTableView.addBasicItem(R.drawable.flag_it, "Italia", "");
		        countryTableView.addBasicItem(R.drawable.flag_sv, "Sverige", "");
		        countryTableView.addBasicItem(R.drawable.flag_pl, "Polska", "");
		        countryTableView.addBasicItem(R.drawable.flag_da, "Danmark", "");
		        countryTableView.addBasicItem(R.drawable.flag_cs, "Česká republika", "");
		        countryTableView.addBasicItem(R.drawable.flag_fr_be, "Belgium", "");
		        countryTableView.addBasicItem(R.drawable.flag_de_at, "Österreich", "");
		        countryTableView.addBasicItem(R.drawable.flag_fi, "Suomi", "");
		        countryTableView.addBasicItem(R.drawable.flag_es, "España", "");
		        countryTableView.addBasicItem(R.drawable.flag_pt, "Portugal", "");
		        countryTableView.addBasicItem(R.drawable.flag_en_ie, "Ireland", "");
		        countryTableView.addBasicItem(R.drawable.flag_nb, "Norge", "");
		        countryTableView.addBasicItem(R.drawable.flag_de_ch, "Suisse", "");
		        countryTableView.addBasicItem(R.drawable.flag_tr, "Türkiye", "");
				// Committed once all eighteen rows are in, just as the main table is after
				// createList.
				countryTableView.commit();
				// Attaching makes the picker part of the content layout until a row is chosen.
				viewGroup.addView(countryListView);
			}
		}
    }
    
    /**
     * Handles a choice in the picker by taking the row position as the new office index, with no
     * lookup in between.
     */
    private class CountryClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
			// For example, tapping Polska at row 6 sets country to 6, and createList then shows
			// case 6.
			country = index;
			createList();
			// createList does not commit, so the rebuilt rows are committed here.
			tableView.commit();
			// Removes the picker that countryListView refers to, the one most recently added by a
			// header tap.
			viewGroup.removeView(countryListView);
		}
    } 	
}
