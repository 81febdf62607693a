/*
 * Supplies the SDF tool's user-facing texts as a Java ListResourceBundle: getContents hands back
 * one static table of key/text pairs, and a ResourceBundle lookup by key returns the text. Keys
 * take several forms: the names of the msg enum constants, plain words for usage help and short
 * fragments, MQ plus a reason number, DYN plus an allocation reason, and short codes such as IFE
 * and FE. The texts are written in MessageFormat pattern syntax, with {n} placeholders, choice and
 * number formats, and doubled apostrophes that MessageFormat prints as one.
 */
package com.ibm.dnq.sdf;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle subclass, a lookup of a key absent here falls through to any parent
 * bundle and otherwise throws MissingResourceException. Locale variants would be sibling classes
 * whose names add a locale suffix, found by the standard ResourceBundle naming rules.
 */
public class DnqcbSdfRes extends ListResourceBundle {
	
	/**
	 * Each constant's name() is the key of one row in contents, so code can name a message by
	 * constant instead of by string; every constant listed here has a matching row. Declaration
	 * order does not follow the numbers, and nothing in this file depends on ordinal().
	 */
	public enum msg {
		/**
		 * The DNQB2xxx group covers environment and command-line checks, channel settings, memory
		 * exhaustion, and the import/export start and count lines; each of their texts begins with
		 * its own ID.
		 */
		DNQB2000E,DNQB2001E,DNQB2002E,DNQB2004E,DNQB2005E, DNQB2006E,DNQB2007E,DNQB2008I,DNQB2009I,
		/**
		 * DNQB0001I, 0002I, 0003E, 0008E and 0009I differ from the rest because their texts carry
		 * no ID prefix. These are the five IDs EventService passes as EventId for started,
		 * restarted, missing-option, failed and completed events.
		 */
		DNQB2010I,DNQB0001I,DNQB0002I,DNQB0003E,DNQB0008E,DNQB0009I,DNQB0010I,
		/**
		 * DNQB0011E to DNQB0038E cover runtime failures: queue manager and queue access,
		 * configuration data, files and formats, allocation and platform limits. DNQB0017I and
		 * DNQB0018I sit among them as trace notices whose texts say processing continues.
		 */
		DNQB0011E,DNQB0012E,DNQB0013E,DNQB0014E,DNQB0015E,DNQB0016E,DNQB0017I,DNQB0018I,DNQB0019E,DNQB0020E,
		DNQB0021E,DNQB0022E,DNQB0023E,DNQB0024E,DNQB0025E,DNQB0026E,DNQB0027E,DNQB0028E,DNQB0029E,DNQB0030E,
		DNQB0031E,DNQB0032E,DNQB0033E,DNQB0034E,DNQB0035E,DNQB0036E,DNQB0037E,DNQB0038E,
		
		/**
		 * DNQB0100I to DNQB0105I report results such as restart details, an empty queue, kept
		 * messages or a loaded custom format. The comma after the last constant is legal enum
		 * syntax.
		 */
		DNQB0100I,DNQB0101I,DNQB0102I,DNQB0103I,DNQB0104I,DNQB0105I,

	}
	
	/**
	 * Each row is {key, text}, and rows keyed by a msg constant use name(), so renaming a constant
	 * renames its key. Where a text uses {0,number,#}, counts print without grouping: 12345 prints
	 * as 12345. The choice formats pick the noun by count: 0 gives messages, 1 gives message, and
	 * 3 gives messages. In DNQB2010I the third argument adds nothing when it is 0 and ', 2
	 * skipped' when it is 2. Usage texts put {0} between lines, so whatever is passed as that
	 * argument separates them. Arguments may appear out of order: DNQB2008I shows {5} first and
	 * puts the start time in {0}.
	 */
	static final Object[][] contents = {
		// LOCALIZE THIS
		{"appName","WebSphere BI for FN  Sequential Data Facility (SDF) {0}{1}(C) Copyright IBM Corporation. 2002, 2013"},
		{"usage_1","Usage: java -cp dnqcbsdf.jar com.ibm.dnq.sdf.DnqcbSdf action [options]"},
		{"actions","Action:{0}"
				+"  -import [file]   Load messages from file or dataset into a queue{0}"
				+"  -export [file]   Export messages from a queue into file or dataset{0}"
				+"  -? | -help       Print this Help info{0}"
				+"  -version         Show version information"},
		{"options","Options:{0}"
                +"  -i[n[stance]] <inst>  The WBIFN instance name{0}"
                +"  -ou <ou>              Organizational Unit (OU) name or 'all'{0}"
                +"  -qmgr <qm>            Primary queue manager (QMGR) name{0}"
                +"  -queue <qname>        Queue name for import or export operation{0}"
                +"  -cntrl <cqn>          Control queue name{0}"
                +"  -tqmgr <tqm>          The name of the target queue manager{0}"
				+"  -reply <rtq>          Name of a 'ReplyToQueue' that receives responses{0}"
				+"  -rqmgr <rqm>          Name of the queue manager hosting the 'ReplyToQueue'"},
                
		{"usage_2","{0}MQ client connection options:{0}"
                +"  -channel <ch>         Channel to primary queue manager{0}"
                +"  -host <hostname>      Host name of the primary queue manager{0}"
                +"  -port <port>          TCP/IP port number of primary QMGR, default 1414{0}"
                // LOCALIZE THIS
                +"{0}other optional settings:{0}"
                +"  -new                  Disable re-start handling and process as new task{0}"
                +"  -appl <appname>       Set 'ApplicationInformation' in <ComIbmDni> header{0}"
                +"  -user <name>          The 'User' in the <ComIbmDni> header{0}"
                +"  -valid                Mark imported messages as already validated{0}"
                +"  -priority <n>         Priority (0-9) of imported messages; default: 5{0}"
                +"  -msd <value>          Set the msd value of the <mcd> header of the message{0}"
                +"  -commit_cnt <n>       Commit after [n] messages, default: 1000{0}"
                +"  -keep                 Specify keep to leave exported messages on queue{0}"
                +"  -replace              Replace/overwrite output files if they already exist{0}"
                +"  -v[0..4]              Verbose level: 0=quiet, 4=max{0}"
                +"  -alloc <parm>         Dataset allocation parameter{0}"
                +"  -template <q>[;o]     Template import. <q> specifies the MER queue,{0}"
                +"                        <o> the optional text to be stored as comment{0}"
        		+"  -defset <name>        The definition set to be assigned to the messages{0}"
                +"  -format <fmt>         Input file format name <fmt>{0}"
                +"  -charset <name>       Character set information for encode/decode{0}"
                +"  -progress             Show progress information during import/export"},
                
        {"man","Use 'man' command for detailed information about further options"},
        
		{msg.DNQB0001I.name(),"SDF {0} {1} to {2} starts at {3}"},
		{msg.DNQB0002I.name(), "SDF {0} task {1} is re-started"},
		{msg.DNQB0003E.name(), "Mandatory option(s) missing for SDF {0} task.\n          Option(s): [{1}]"},
		
		{msg.DNQB0008E.name(), "SDF {0} task {1} failed, RC {2}"},
		{msg.DNQB0009I.name(), "SDF {0} task {1} completed successfully"},

		// LOCALIZE THIS begin
		{msg.DNQB2000E.name(),"DNQB2000E Environment setting incorrect, variable=[{0}], value=[{1}]"},
		{msg.DNQB2001E.name(),"DNQB2001E Invalid command line option [{0}], value=[{1}]"},
		{msg.DNQB2002E.name(),"DNQB2002E Invalid command line option [{0}]"},
		{msg.DNQB2004E.name(),"DNQB2004E Invalid command line option [{0}] - no value specified"},
		{msg.DNQB2005E.name(),"DNQB2005E No command line option specified, use -help for usage information"},
		{msg.DNQB2006E.name(),"DNQB2006E Mandatory values for channel connection not set.\n          No value specified for: ''{0}''"},
		{msg.DNQB2007E.name(),"DNQB2007E Java Virtual Machine memory exhausted. Current minimum: {0} MB\n"
                             +"          Filesize: {1} byte(s) - Number of message(s) read: {2}"},
		{msg.DNQB2008I.name(),"DNQB2008I SDF {5} import starts at {0}\n"
		                     +"          Input from: ''{1}''\n"
		                     +"          Output to.: ''{2}({3})'', OU: ''{4}''"},
		{msg.DNQB2009I.name(),"DNQB2009I SDF message export starts at {0}\n"
                             +"          Input from: ''{2}({3})''\n"
                             +"          Output to.: ''{1}'', OU: ''{4}''"},
		{msg.DNQB2010I.name(),"DNQB2010I {0,number,#} {0,choice,0#messages|1#message|1<messages} {1}{2,choice,0#|0<, {2,number,'#'} skipped}"},
		{msg.DNQB0010I.name(),"DNQB0010I {0,number,#} {0,choice,0#messages|1#message|1<messages} {1}\n"
		                     +"          Elapsed time: {2}"},
        
		{msg.DNQB0011E.name(),"DNQB0011E {0} ''{1}'' does not exist"},
		{msg.DNQB0012E.name(),"DNQB0012E Unable to connect to queue manager ''{0}''\n          Reason={1}"},
		{msg.DNQB0013E.name(),"DNQB0013E Error connecting to {2} service; Queue ''{0}'';\n          Reason={1}"},
		{msg.DNQB0014E.name(),"DNQB0014E Error retrieving configuration data; user ID ''{0}''; check access rights"},
		{msg.DNQB0015E.name(),"DNQB0015E Error retrieving configuration data;\n"
		                     +"          Incorrect value ''{2}'' for attribute ''{1}''"},
		{msg.DNQB0016E.name(),"DNQB0016E Missing element/attribute{0} or invalid\n          structure in configuration data"},
		{msg.DNQB0017I.name(),"DNQB0017I Invalid trace properties [{1}] - processing continues\n          Reason={2}"},
		{msg.DNQB0018I.name(),"DNQB0018I Unable to open trace log file [{1}] - processing continues\n          Reason={2}"},
		{msg.DNQB0019E.name(),"DNQB0019E Control queue already in use - current operation will be stopped"},
		{msg.DNQB0020E.name(),"DNQB0020E Incorrect information returned from queue\n          Queue name: ''{0}''"},
		{msg.DNQB0021E.name(),"DNQB0021E Invalid queue name ''{0}'' specified"},
		{msg.DNQB0022E.name(),"DNQB0022E Error accessing queue ''{0}''\n"
        					 +"          Reason={1}"},
		{msg.DNQB0023E.name(),"DNQB0023E Option ''OU=ALL'' only valid for export operation"},
		{msg.DNQB0024E.name(),"DNQB0024E Option ''-import'' and ''-export'' cannot be specified at the same time"},
		{msg.DNQB0025E.name(),"DNQB0025E Invalid input file format - ''{0}''{1}"},
		{msg.DNQB0026E.name(),"DNQB0026E Unable to create output ''{0}''\n          Reason=''{1}''{2}"},
		{msg.DNQB0027E.name(),"DNQB0027E Message delivery sequence for queue is not FIFO.\n          Queue: ''{0}''"},
        {msg.DNQB0028E.name(),"DNQB0028E Previous operation not completed. Unable to perform restart\n"
                             +"          processing. Use the ''-new'' option to overwrite"},
        {msg.DNQB0029E.name(),"DNQB0029E Output file generated, but delete operation on queue failed"},
        {msg.DNQB0030E.name(),"DNQB0030E Format ''{0}'' specified is not valid for operation {1}"},
        {msg.DNQB0031E.name(),"DNQB0031E Operation not specified. Use either ''-import'' or ''-export''"},
        {msg.DNQB0032E.name(),"DNQB0032E File not supported in current runtime environment\n"
                             +"          File: ''{0}''"},
        {msg.DNQB0033E.name(),"DNQB0033E Error accessing file ''{0}''"},
        {msg.DNQB0034E.name(),"DNQB0034E Invalid file encoding ''{0}''"},
        {msg.DNQB0035E.name(),"DNQB0035E Internal processing error detected - current operation stopped"},
        {msg.DNQB0036E.name(),"DNQB0036E OutOfMemory error occurred - current operation stopped"},
        {msg.DNQB0037E.name(),"DNQB0037E Invalid value to map sender address.\n"
                             +"          Value specified ''{0}'', expected length={1}"},
        {msg.DNQB0038E.name(),"DNQB0038E Option ''{0}'' not allowed/supported on platform"},
        
        // informational messages
        {msg.DNQB0100I.name(),"DNQB0100I Task restarted - previous task ID {0}\n"
        					 +"          Number of previously committed messages: {1,number,#}"},
        {msg.DNQB0101I.name(),"DNQB0101I Previous task ID {0} not finished.\n          ''NEW'' option used to start new task"},
        {msg.DNQB0102I.name(),"DNQB0102I Queue empty - no messages to export"},
        {msg.DNQB0103I.name(),"DNQB0103I Messages are kept in queue because option ''-keep'' was used"},
        {msg.DNQB0104I.name(),"DNQB0104I Loading custom format from class\n          ''{0}''"},
        {msg.DNQB0105I.name(),"DNQB0105I {0,number,#} {0,choice,0#messages|1#message|1<messages} on queue, {1,number,#} skipped"},
        
        // MQ reason code texts
        {"MQ2009","Connection is broken"},
        {"MQ2012","Remote MQ connection not supported in the zOS"},

        {"MQ2016","Get inhibited"},
        {"MQ2018","Host connection not available"},
        {"MQ2019","Host connection object invalid"},

        {"MQ2024","Syncpoint limit reached"},

        {"MQ2033","No message available or expected message not found"},
        {"MQ2037","Queue not open for input"},
        {"MQ2038","Queue not open for inquire"},

        {"MQ2046","MQ options error"},
        {"MQ2048","Persisting messages not allowed"},
        {"MQ2051","Put inhibited"},

        {"MQ2058","Queue manager name error"},
        {"MQ2059","Queue manager not available or port number invalid"},

        {"MQ2063","Security error"},
        {"MQ2067","Selector error"},
        {"MQ2068","Selector invalid for this queue type"},
        {"MQ2079","Truncated message is accepted"},
        {"MQ2082","Base queue of alias queue is unknown"},
        {"MQ2085","Unknown object name"},
        {"MQ2087","Unknown remote queue manager"},
        {"MQ2092","Transmission queue usage error"},
        {"MQ2142","Error in message header"},
        {"MQ2161","Queue manager is about to shut down"},
        {"MQ2195","Unexpected error, I/O error"},
                
        {"HINT1","; use the '-replace' option to overwrite"},
        
        {"imported","imported"},
        {"exported","exported"},
        {"msg","message"},
        {"tmpl","template"},
        {"lwait","Loading to queue, please wait "},
        
        {"FTYPE1","File"},
        {"FTYPE2","MVS data set"},
        {"FTYPE3","MVS partitioned dataset"},
        
        {"read","read from input"},
        {"write","written to output"},
        
        {"NOCRLF","No CRLF detected in block 4"},
        {"DYN1000","{0}"},
        {"DYN1001","Invalid record format - VB is required, specified \"{0}\""},
        {"DYN1005","Invalid parameter list for allocation"},
        {"DYN1010","Allocation keyword \"{0}\" is invalid"},
        {"DYN1013","Duplicate/invalid keyword in allocation string.\n                  Keyword \"{0}\""},
        {"DYN1014","Allocation keyword format is invalid. Keyword \"{0}\""},
        {"DYN1016","Allocation keyword value is invalid or missing, keyword \"{0}\""},
        {"DYN1017","Allocation keyword value in parenthesis is missing"},
        {"DYN1019","Allocation keyword value format is invalid, keyword \"{0}\""},
        {"DYN1020","Allocation keyword syntax is invalid, keyword \"{0}\""},
        {"DYN1022","Invalid value for allocation keyword, keyword \"{0}\""},
        {"DYN1032","Invalid value for allocation keyword, keyword \"{0}\""},
        {"IFE1","Invalid delimiter"},
        {"IFE2","No block 1 found"},
        {"IFE3","File size 0"},
        {"IFE4","End of file"},
        {"IFE5","Required delimiter missing"},
        {"IFE6","Invalid block/block format"},
        {"IFE7","Mix between\n          segmented/non-segmented records not allowed"},
        {"IFE8","Segment incomplete"},
        {"IFE9","Segment sequence error"},
        {"FE","Access error - check log for details"},
        {"FE3","Already exists"},
        {"FE4","Readonly"},
        {"FE7","Access error"},
        {"FE9","Write error"},
        {"SYSPROP","Build ID: {1}{0}{0}SYSTEM PROPERTIES{0}-----------------"},
        {"MQINFO","MQ INFORMATION{0}-----------------"},
       // LOCALIZE THIS end

	};
	
	/**
	 * ListResourceBundle calls getContents once, on the first lookup, and copies the rows into its
	 * own map. A null key or text in any row makes that load fail with NullPointerException, and
	 * if a key appeared twice, the later row would win.
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the shared static array itself rather than a copy. The DYN keys line up with the
		// reason codes DynAllocException produces: 1000 by default, 1001 for a RECFM parameter,
		// 1005 for RC 20, and 1010 upward for keyword errors. Its getParameter array has the
		// single element that fills their {0}. The MQ keys are MQ plus a reason number, and the
		// IFE and FE keys hold short fragments with no placeholders of their own.
		return contents;
	}

}
