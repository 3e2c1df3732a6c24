/*
 * Shows a one-button alert telling the user a file is corrupted and offering a reinstall from
 * Google Play, with its text picked for the device locale. The constructor picks the title,
 * message and button label once by matching the current locale against a fixed list and keeps them
 * in fields. showDialog then builds a new dialog from those fields on each call. Tapping the
 * button hands off to AppUtils.openGooglePlay with the same context before dismissing.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Locale;

public class CorruptFileDialog {
	private Context context;
	/**
	 * title, message and buttonText are always assigned together by the one branch of
	 * loadLocalizedText that matches, so they come from a single locale; they are not refreshed if
	 * the locale changes after construction.
	 */
	private String title;
	private String message;
	private String buttonText;

	/**
	 * The text is resolved here, so the context must already expose its resources and
	 * configuration when the object is created.
	 */
	public CorruptFileDialog(Context context) {
		this.context = context;
		loadLocalizedText();
	}

	/**
	 * Each call creates a fresh dialog from the stored text, so showing it again needs no reset.
	 */
	public void showDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);

		// The dialog's only button first opens the store through AppUtils.openGooglePlay, using
		// the constructor's context, and then dismisses the dialog.
		alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				AppUtils.openGooglePlay(context);
				dialog.dismiss();
			}
		});

		alert.create();
		alert.show();
	}

	private void loadLocalizedText() {
		// The locale is read from the context's current resource configuration rather than the JVM
		// default.
		Locale currentLocale = context.getResources().getConfiguration().locale;
		// Locale.equals compares language, country and variant, so each branch matches one exact
		// locale; Locale.FRENCH is fr with no country, so a device set to fr_FR fails this test
		// and reaches the default branch.
		if (currentLocale.equals(Locale.FRENCH)) {
			title = "Incliner";
			message = "Fichier corrompu, S'il vous plaît réinstaller le App sur Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(Locale.ITALY)) {
			title = "Consiglio";
			message = "File danneggiato, Si prega di reinstallare l'app di Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(Locale.GERMANY)) {
			title = "Tipp";
			message = "Datei beschädigt, Bitte installieren Sie die App von Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("es"))) {
			title = "Consejo";
			message = "Archivo dañado, por favor vuelva a instalar la App de Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(Locale.KOREA)) {
			title = "\ub3c4\uc6c0\ub9d0";
			message = "\ud30c\uc77c\uc774 \uc190\uc0c1\ub418\uc5c8\uc2b5\ub2c8\ub2e4. Google Play\uc5d0\uc11c \uc560\ud50c\ub9ac\ucf00\uc774\uc158\uc744 \ub2e4\uc2dc \uc124\uce58\ud558\uc2ed\uc2dc\uc624.";
			buttonText = "\ud655\uc778";
		} else if (currentLocale.equals(Locale.JAPAN)) {
			title = "\u30d2\u30f3\u30c8";
			message = "\u30d5\u30a1\u30a4\u30eb\u304c\u7834\u640d\u3057\u3066\u3044\u308b\u3001Google Play\u304b\u3089\u518d\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3057\u305f\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u3092\u3054\u89a7\u304f\u3060\u3055\u3044\u3002";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("th", "TH"))) {
			title = "\u0e1b\u0e25\u0e32\u0e22";
			message = "\u0e22\u0e37\u0e48\u0e19\u0e40\u0e2a\u0e35\u0e22\u0e2b\u0e32\u0e22\u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e34\u0e14\u0e15\u0e31\u0e49\u0e07\u0e15\u0e48\u0e32\u0e07\u0e08\u0e32\u0e01 Google Play";
			buttonText = "\u0e15\u0e01\u0e25\u0e07";
		} else if (currentLocale.equals(Locale.TAIWAN)) {
			title = "\u63d0\u793a";
			message = "\u6587\u4ef6\u640d\u58de\uff0c\u8acb\u91cd\u65b0\u5f9eGoogle Play\u5b89\u88dd\u61c9\u7528\u7a0b\u5e8f";
			buttonText = "\u78ba\u5b9a";
		} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			title = "\u63d0\u793a";
			message = "\u6587\u4ef6\u635f\u574f\uff0c\u8bf7\u91cd\u65b0\u53bbGoogle Play\u4e0b\u8f7d\u5e94\u7528";
			buttonText = "\u786e\u5b9a";
		} else if (currentLocale.equals(new Locale("ar"))) {
			title = "\u0646\u0635\u064a\u062d\u0647";
			message = "\u0645\u0644\u0641 \u0645\u0639\u0637\u0648\u0628\u060c \u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u0639\u0627\u062f\u0629 \u062a\u062b\u0628\u064a\u062a \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0646 Google Play.";
			buttonText = "\u062a\u0645";
		} else if (currentLocale.equals(new Locale("ru"))) {
			title = "\u0421\u043e\u0432\u0435\u0442";
			message = "\u0424\u0430\u0439\u043b \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d, \u043f\u0435\u0440\u0435\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043e\u0442 Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("in", "ID"))) {
			title = "Tip";
			message = "Berkas rusak, Silakan instal ulang App dari Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("tr"))) {
			title = "İpucu";
			message = "Dosya bozuk, Google Play'den Uygulaması yeniden yükleyin.";
			buttonText = "TAMAM";
		} else if (currentLocale.equals(new Locale("pt"))) {
			title = "Dica";
			message = "Arquivo corrompido, por favor, reinstale o aplicativo do Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("el"))) {
			title = "\u03a0\u03bb\u03b7\u03c1\u03bf\u03c6\u03bf\u03c1\u03af\u03b1";
			message = "\u0391\u03c1\u03c7\u03b5\u03af\u03bf \u03ba\u03b1\u03c4\u03b5\u03c3\u03c4\u03c1\u03b1\u03bc\u03bc\u03ad\u03bd\u03bf, \u03c0\u03b1\u03c1\u03b1\u03ba\u03b1\u03bb\u03ce \u03b5\u03c0\u03b1\u03bd\u03b5\u03b3\u03ba\u03b1\u03c4\u03b1\u03c3\u03c4\u03ae\u03c3\u03c4\u03b5 \u03c4\u03bf \u03ba\u03b9\u03bd\u03b7\u03c4\u03cc \u03b1\u03c0\u03cc \u03c4\u03bf Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("sr"))) {
			title = "\u0421\u0430\u0432\u0435\u0442";
			message = "\u0424\u0438\u043b\u0435 \u043e\u0448\u0442\u0435\u045b\u0435\u043d\u0430, \u043c\u043e\u043b\u0438\u043c\u043e \u0438\u043d\u0441\u0442\u0430\u043b\u0438\u0440\u0430\u0458\u0442\u0435 \u0430\u043f\u043b\u0438\u043a\u0430\u0446\u0438\u0458\u0443 \u0441\u0430 Google Play.";
			buttonText = "\u0423 \u0440\u0435\u0434\u0443";
		} else if (currentLocale.equals(new Locale("bg"))) {
			title = "\u0421\u044a\u0432\u0435\u0442";
			message = "\u0424\u0430\u0439\u043b \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d, \u043f\u0435\u0440\u0435\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043e\u0442 Google Play.";
			buttonText = "OK";
        } else if (currentLocale.equals(new Locale("uk"))) {
            title = "\u041f\u043e\u0440\u0430\u0434\u0430";
            message = "\u0424\u0430\u0439\u043b \u043f\u043e\u0448\u043a\u043e\u0434\u0436\u0435\u043d\u0438\u0439, \u043f\u0435\u0440\u0435\u0432\u0441\u0442\u0430\u043d\u043e\u0432\u0456\u0442\u044c \u0434\u043e\u0434\u0430\u0442\u043e\u043a \u0432\u0456\u0434 Google Play.";
            buttonText = "\u041e\u041a";
        } else if (currentLocale.equals(new Locale("fa"))) {
            title = "\u0631\u0627\u0647\u0646\u0645\u0627\u06cc\u06cc";
            message = "\u0641\u0627\u06cc\u0644 \u062e\u0631\u0627\u0628 \u0634\u062f\u0647\u060c \u0644\u0637\u0641\u0627 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0632 Google Play \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f.";
            buttonText = "\u0628\u0644\u0647";
        } else if (currentLocale.equals(new Locale("nl"))) {
            title = "Tip";
            message = "Bestand werkt niet meer. Download de app opnieuw via Google Play.";
            buttonText = "OK";
        } else if (currentLocale.equals(new Locale("pl"))) {
			title = "Porada";
			message = "Plik uszkodzony. Przeinstaluj aplikację używając Google Play";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("sk"))) {
			title = "Tip";
			message = "Súbor poškodený, prosím opätovne nainštaluj z Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("da"))) {
			title = "Tip";
			message = "Fil korrupt, venligst reinsaller app’en fra Google Play";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("hu"))) {
			title = "Tipp";
			message = "Fájlhiba, telepítsd újra a programot a Google Playről.";
			buttonText = "Oké";
		} else if (currentLocale.equals(new Locale("ro"))) {
			title = "Sfat";
			message = "Fi\u0219ier corupt. Va rug\u0103m reinstala\u021bi aplica\u021bia de pe Google Play.";
			buttonText = "OK";
		} else if (currentLocale.equals(new Locale("mk"))) {
			title = "\u0421\u043e\u0432\u0435\u0442";
			message = "\u0424\u0430\u0458\u043b\u043e\u0442 \u0435 \u043d\u0435\u0438\u0441\u043f\u0440\u0430\u0432\u0435\u043d , \u0412\u0435 \u043c\u043e\u043b\u0438\u043c\u0435 \u043f\u0440\u0435\u0438\u043d\u0441\u0442\u0430\u043b\u0438\u0440\u0430\u0458\u0442\u0435 \u0458\u0430 \u0430\u043f\u043b\u0438\u043a\u0430\u0446\u0438\u0458\u0430\u0442\u0430 \u043e\u0434 Google play.";
			buttonText = "\u041e\u041a";
		} else {
			title = "Tip";
			message = "File corrupted, please reinstall the App from Google Play.";
			buttonText = "OK";
		}
	}
}
