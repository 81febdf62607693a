package com.ibm.dnq.mpres.mdnav;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;

/**
 * Утилитарные процедуры для удобной работы с объектами Мастер-данных
 * 
 * 
 */
public final class MDUtil {

	/** Внутренний конструктор, запрещен вызов извне */
	private MDUtil() {
	}

	/**
	 * Найти ключ объекта в диалоге (относительная ссылка)
	 * 
	 * @param meavapi
	 *            Интерфейс на мастер-данные
	 * @param md
	 *            Мета-диалог
	 * @param parefstr
	 *            Абсолютная ссылка на искомый параметр
	 * @return Ключ относительной ссылки на параметр
	 */
	public static final String getRelRef(MessageEditingAndValidationApi meavapi, MsgDef md,
			String parefstr) throws LocException {
		// The meta-dialog resolves the absolute reference, and any LocException it raises reaches
		// the caller unchanged.
		return md.getRelativeReference(parefstr);
	}

	/**
	 * Найти ключ объекта в диалоге (относительная ссылка)
	 * 
	 * @return Ключ относительной ссылки на параметр
	 */
	public static final String getRelRef(MessageEditingAndValidationApi meavapi, TextArea ta) {
		// The control's own name serves as its relative key, so renaming the text area changes the
		// key.
		return ta.getName();
	}

	/**
	 * Получить имя объекта
	 * 
	 * @param md
	 *            Мета-диалог
	 * @return Имя объекта
	 */
	public static final String getNSName(MsgDef md) {
		return md.getName();
	}

	/**
	 * Представить мета-диалог в виде трассы
	 * 
	 * @param md
	 *            Мета-диалог
	 * @return Трасса
	 */
	public static final String toTrace(MsgDef md) {
		// The trace is just the name, so it matches getNSName; a null md throws
		// NullPointerException.
		return md.getName();
	}

	/**
	 * Представить список выбора в виде трассы
	 * 
	 * @param slct
	 *            Список выбора
	 * @return Трасса
	 */
	public static final String toTrace(Selector slct) {
		return slct.getName();
	}
}
