-- A little sample data for runs (after dnq-schema.sql). Messages as the back end stores them: header
-- (COMIBMDNI, with the properties the attribute extraction writes: addresses, reference) and the engine's
-- XML form of the FIN text (PAYLOAD). Re-runnable: rows already present are
-- left as they are (MERGE ... WHEN NOT MATCHED), so edits made in a run survive a re-run.
-- Matches the topology sample: org unit OU1, queues FININPUT (general), FINEDIT (edit), FINAUTH (authorize) and FINCREATE (create),
-- local address BANKBEBBAXXX; users user1 (role supervisor) and clerk1 (role clerk). Message types as the application names
-- them (FIN103). FINEDIT also holds an unparsable message (type DNIUNPARSABLE, raw text wrapped in DniUnparsable) and a
-- FIN 103 whose payload does not parse (edited as unparsable contents), FININPUT's backout queue a message to retry routing.
MERGE INTO DNI.DNQE_MESSAGES T USING (VALUES
 (1,TIMESTAMP '2024-05-02 08:15:00','FININPUT','M','FIN103','BANKDEFFXXXX','REF0001','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0001</SW20><SW23B>CRED</SW23B><SW32A><DATE>240502</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>1000,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (2,TIMESTAMP '2024-05-02 09:30:00','FININPUT','M','FIN202','BANKNL2AXXXX','REF0002','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>202</Message_Type><Receivers_Address>BANKNL2AXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0002</SW20><SW21>RELREF</SW21><SW32A><DATE>240503</DATE><CURRENCY>USD</CURRENCY><AMOUNT>25000,50</AMOUNT></SW32A><SW58A>BANKNL2A</SW58A></Text_Block></FIN>'),
 (3,TIMESTAMP '2024-05-02 10:00:00','FINCREATE','T','FIN103',NULL,'TEMPLATE','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>TEMPLATE</SW20><SW23B>CRED</SW23B><SW32A><DATE>240502</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>0,</AMOUNT></SW32A><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (4,TIMESTAMP '2024-05-06 11:00:00','FINEDIT','M','FIN103','BANKDEFFXXXX','REF0004','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0004</SW20><SW23B>CRED</SW23B><SW32A><DATE>240506</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>500,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (5,TIMESTAMP '2024-05-06 11:00:00','FINAUTH','M','FIN103','BANKDEFFXXXX','REF0005','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0005</SW20><SW23B>CRED</SW23B><SW32A><DATE>240506</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>500,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (6,TIMESTAMP '2024-05-06 11:00:00','FINAUTH','M','FIN103','BANKDEFFXXXX','REF0006','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0006</SW20><SW23B>CRED</SW23B><SW32A><DATE>240506</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>500,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (8,TIMESTAMP '2024-05-07 09:00:00','FINEDIT','M','DNIUNPARSABLE',NULL,NULL,'<DniUnparsable>{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:
20:REF0008
:23B:CRED
:32A:240507EUR750,00
:50K:/BE71096123456769
ORDERING CUSTOMER
:59:/DE89370400440532013000
BENEFICIARY
:71A:SHA
-}</DniUnparsable>'),
 (9,TIMESTAMP '2024-05-07 09:30:00','FINEDIT','M','FIN103','BANKDEFFXXXX','REF0009','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0009</SW20><SW23B>CRED</SW23><SW32A><DATE>240507</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>250,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>'),
 (10,TIMESTAMP '2024-05-07 10:00:00','FININPUT','B','FIN103','BANKDEFFXXXX','REF0010','<FIN><Basic_Header><Application_Identifier>F</Application_Identifier><Service_Identifier>01</Service_Identifier><LT_Address>BANKBEBBAXXX</LT_Address><Session_Number>0000</Session_Number><Sequence_Number>000000</Sequence_Number></Basic_Header><Application_Header><Input_Output_Identifier>I</Input_Output_Identifier><Message_Type>103</Message_Type><Receivers_Address>BANKDEFFXXXX</Receivers_Address><Message_Priority>N</Message_Priority></Application_Header><Text_Block><SW20>REF0010</SW20><SW23B>CRED</SW23B><SW32A><DATE>240507</DATE><CURRENCY>EUR</CURRENCY><AMOUNT>300,00</AMOUNT></SW32A><SW50K>/BE71096123456769
ORDERING CUSTOMER</SW50K><SW59>/DE89370400440532013000
BENEFICIARY</SW59><SW71A>SHA</SW71A></Text_Block></FIN>')
) S(ID,STORETIME,QUEUE,QUEUETYPE,MSGTYPE,REMOTEADDRESS,APPLREF,PAYLOAD) ON T.ID=S.ID
WHEN NOT MATCHED THEN INSERT (ID,STORETIME,OU,QUEUE,QUEUETYPE,ROUTINGREQ,MSGDOMAIN,MSGTYPE,LOCALADDRESS,REMOTEADDRESS,DIRECTION,POSSIBLEDUPLICATE,MQHEADERENC,COMIBMDNI,PAYLOAD)
 VALUES (S.ID,S.STORETIME,'OU1',S.QUEUE,S.QUEUETYPE,'A','DNIFIN',S.MSGTYPE,'BANKBEBBAXXX',S.REMOTEADDRESS,'S','N',273,
 CAST('<Root><MQRFH2><ComIbmDni><OU>OU1</OU><MsgStandardInfo><Domain>DNIFIN</Domain><DefinitionSet>DNIFIN2010</DefinitionSet><Type>'
  || S.MSGTYPE || '</Type></MsgStandardInfo><Dnq/></ComIbmDni></MQRFH2><Environment><ComIbmDni><Dnq><Properties><LocalAddress>BANKBEBBAXXX</LocalAddress>'
  || COALESCE('<RemoteAddress>' || S.REMOTEADDRESS || '</RemoteAddress>','') || COALESCE('<DNIFIN><ApplicationReference>' || S.APPLREF
  || '</ApplicationReference></DNIFIN>','') || '</Properties></Dnq></ComIbmDni></Environment></Root>' AS BLOB),
 CAST(S.PAYLOAD AS BLOB));
MERGE INTO DNI.DNQE_ME_DNIFIN T USING (VALUES
 (1,DATE '2024-05-02',1000.00,'EUR','N','REF0001'),
 (2,DATE '2024-05-03',25000.50,'USD','U','REF0002'),
 (3,DATE '2024-05-02',0,'EUR','N','TEMPLATE'),
 (4,DATE '2024-05-06',500.00,'EUR','N','REF0004'),
 (5,DATE '2024-05-06',500.00,'EUR','N','REF0005'),
 (6,DATE '2024-05-06',500.00,'EUR','N','REF0006'),
 (8,NULL,NULL,NULL,NULL,NULL),
 (9,DATE '2024-05-07',250.00,'EUR','N','REF0009'),
 (10,DATE '2024-05-07',300.00,'EUR','N','REF0010')
) S(ID,VALUEDATE,AMOUNT,CURRENCY,PRIORITY,APPLREFERENCE) ON T.ID=S.ID
WHEN NOT MATCHED THEN INSERT (ID,VALUEDATE,AMOUNT,CURRENCY,PRIORITY,APPLREFERENCE)
 VALUES (S.ID,S.VALUEDATE,S.AMOUNT,S.CURRENCY,S.PRIORITY,S.APPLREFERENCE);
MERGE INTO DNI.DNQE_MSGDESC T USING (VALUES (3,'Customer transfer template')) S(MSGID,DESCRIPTION) ON T.MSGID=S.MSGID
WHEN NOT MATCHED THEN INSERT (MSGID,DESCRIPTION) VALUES (S.MSGID,CAST(S.DESCRIPTION AS BLOB));
-- a funds order (DNIFUNDS, setr.010) in FINEDIT, for the local address LA2; the engine validates it with the funds user exits;
-- and one whose stored payload does not parse (an end tag misspelt), mended as unparsable contents
MERGE INTO DNI.DNQE_MESSAGES T USING (VALUES
 (7,TIMESTAMP '2024-05-06 12:00:00','FINEDIT','setr.010.001.03','ou=xxx,o=bankbebb,o=swift','ORD1','<Document xmlns="urn:swift:xsd:setr.010.001.03"><SbcptOrdrV03><MsgId><Id>MSG1</Id></MsgId><MltplOrdrDtls><InvstmtAcctDtls><AcctId>ACC1</AcctId><AcctPties><PmryOwnr><Pty><Org><Nm>ACME</Nm><PstlAdr><AdrLine>STREET 1</AdrLine><Ctry>BE</Ctry><RegnAdrInd>true</RegnAdrInd></PstlAdr></Org></Pty></PmryOwnr></AcctPties></InvstmtAcctDtls><IndvOrdrDtls><OrdrRef>ORD1</OrdrRef><Amt Ccy="EUR">100.25</Amt></IndvOrdrDtls></MltplOrdrDtls></SbcptOrdrV03></Document>'),
 (11,TIMESTAMP '2024-05-07 11:00:00','FINEDIT','setr.010.001.03','ou=xxx,o=bankbebb,o=swift','ORD11','<Document xmlns="urn:swift:xsd:setr.010.001.03"><SbcptOrdrV03><MsgId><Id>MSG11</Id></MsgId><MltplOrdrDtls><InvstmtAcctDtls><AcctId>ACC1</AcctId><AcctPties><PmryOwnr><Pty><Org><Nm>ACME</Nm><PstlAdr><AdrLine>STREET 1</AdrLine><Ctry>BE</Ctry><RegnAdrInd>true</RegnAdrInd></PstlAdr></Org></Pty></PmryOwnr></AcctPties></InvstmtAcctDtls><IndvOrdrDtls><OrdrRef>ORD11</OrdrRef><Amt Ccy="EUR">100.25</Amtt></IndvOrdrDtls></MltplOrdrDtls></SbcptOrdrV03></Document>')
) S(ID,STORETIME,QUEUE,MSGTYPE,LADDR,ORDERREF,PAYLOAD) ON T.ID=S.ID
WHEN NOT MATCHED THEN INSERT (ID,STORETIME,OU,QUEUE,QUEUETYPE,ROUTINGREQ,MSGDOMAIN,MSGTYPE,LOCALADDRESS,DIRECTION,POSSIBLEDUPLICATE,MQHEADERENC,COMIBMDNI,PAYLOAD)
 VALUES (S.ID,S.STORETIME,'OU1',S.QUEUE,'M','A','DNIFUNDS',S.MSGTYPE,S.LADDR,'S','N',273,
 CAST('<Root><MQRFH2><ComIbmDni><OU>OU1</OU><MsgStandardInfo><Domain>DNIFUNDS</Domain><DefinitionSet>DNIFUNDS45</DefinitionSet><Type>'
  || S.MSGTYPE || '</Type></MsgStandardInfo><Dnq/></ComIbmDni></MQRFH2><Environment><ComIbmDni><Dnq><Properties><LocalAddress>' || S.LADDR
  || '</LocalAddress><DNIFUNDS><OrderReference>' || S.ORDERREF || '</OrderReference></DNIFUNDS></Properties></Dnq></ComIbmDni></Environment></Root>' AS BLOB),
 CAST(S.PAYLOAD AS BLOB));
MERGE INTO DNI.DNQE_ME_DNIFUNDS T USING (VALUES (7,'ORD1'),(11,'ORD11')) S(ID,ORDERREFERENCE) ON T.ID=S.ID
WHEN NOT MATCHED THEN INSERT (ID,ORDERREFERENCE) VALUES (S.ID,S.ORDERREFERENCE);

-- resolved rights (read by the message list where a role has the queue right USE, not USEALL): supervisor sees FIN 103/202 on all four queues,
-- clerk FIN 103 on FININPUT and FINEDIT; both for the local address BANKBEBBAXXX
MERGE INTO DNI.DNI_USER_RESOLVED T USING (VALUES ('user1','OU1','supervisor'),('clerk1','OU1','clerk')) S(USR_ID,OU_NAME,RO_UID)
 ON T.USR_ID=S.USR_ID AND T.OU_NAME=S.OU_NAME AND T.RO_UID=S.RO_UID
WHEN NOT MATCHED THEN INSERT VALUES (S.USR_ID,S.OU_NAME,S.RO_UID);
MERGE INTO DNI.DNI_ROLE_RESOLVED T USING (VALUES
 ('OU1','supervisor','DnqERMessageRightsDNIFIN','ALL','FIN103',''),
 ('OU1','supervisor','DnqERMessageRightsDNIFIN','ALL','FIN202',''),
 ('OU1','supervisor','DnqERQueue','FININPUT','',''),
 ('OU1','supervisor','DnqERQueue','FINCREATE','',''),
 ('OU1','supervisor','DnqERQueue','FINEDIT','',''),
 ('OU1','supervisor','DnqERQueue','FINAUTH','',''),
 ('OU1','supervisor','DnqERLocalAddress','LA1','Address','BANKBEBBAXXX'),
 ('OU1','clerk','DnqERMessageRightsDNIFIN','ALL','FIN103',''),
 ('OU1','clerk','DnqERQueue','FININPUT','',''),
 ('OU1','clerk','DnqERQueue','FINEDIT','',''),
 ('OU1','clerk','DnqERLocalAddress','LA1','Address','BANKBEBBAXXX')
) S(OU_NAME,RO_UID,CT_NAME,CO_NAME,CTA_NAME,CTAV_VALUE)
 ON T.OU_NAME=S.OU_NAME AND T.RO_UID=S.RO_UID AND T.CT_NAME=S.CT_NAME AND T.CO_NAME=S.CO_NAME AND T.CTA_NAME=S.CTA_NAME
WHEN NOT MATCHED THEN INSERT VALUES (S.OU_NAME,S.RO_UID,S.CT_NAME,S.CO_NAME,S.CTA_NAME,S.CTAV_VALUE);

-- reference data
MERGE INTO DNI.DNI_BIC_INFO T USING (VALUES
 ('BANKBEBB','XXX','SAMPLE BANK BELGIUM','HEAD OFFICE','RUE DE LA LOI 1','1000','BRUSSELS','BELGIUM'),
 ('BANKBEBB','ANT','SAMPLE BANK BELGIUM','ANTWERP BRANCH','MEIR 10','2000','ANTWERP','BELGIUM'),
 ('BANKDEFF','XXX','SAMPLE BANK GERMANY','HEAD OFFICE','MAINZER LANDSTRASSE 5','60329','FRANKFURT AM MAIN','GERMANY'),
 ('BANKNL2A','XXX','SAMPLE BANK NETHERLANDS','HEAD OFFICE','DAMRAK 1','1012 LG','AMSTERDAM','NETHERLANDS')
) S(BIC_CODE,BRANCH_CODE,INSTITUTION_NAME,BRANCH_INFORMATION,PHYSICAL_ADDRESS_1,ZIP_CODE,LOCATION,COUNTRY_NAME)
 ON T.BIC_CODE=S.BIC_CODE AND T.BRANCH_CODE=S.BRANCH_CODE
WHEN NOT MATCHED THEN INSERT (BIC_CODE,BRANCH_CODE,INSTITUTION_NAME,BRANCH_INFORMATION,PHYSICAL_ADDRESS_1,ZIP_CODE,LOCATION,COUNTRY_NAME)
 VALUES (S.BIC_CODE,S.BRANCH_CODE,S.INSTITUTION_NAME,S.BRANCH_INFORMATION,S.PHYSICAL_ADDRESS_1,S.ZIP_CODE,S.LOCATION,S.COUNTRY_NAME);
MERGE INTO DNI.DNI_CURRENCY T USING (VALUES ('EUR',2),('USD',2),('GBP',2),('CHF',2),('JPY',0),('KWD',3)) S(C,F)
 ON T.CURRENCY_CODE=S.C WHEN NOT MATCHED THEN INSERT VALUES (S.C,S.F);
MERGE INTO DNI.DNI_COUNTRY T USING (VALUES ('BE','BELGIUM'),('DE','GERMANY'),('NL','NETHERLANDS'),('GB','UNITED KINGDOM'),
 ('US','UNITED STATES'),('CH','SWITZERLAND'),('JP','JAPAN')) S(C,N)
 ON T.COUNTRY_CODE=S.C WHEN NOT MATCHED THEN INSERT VALUES (S.C,S.N);

-- RM authorisation: BANKBEBB may send FIN to BANKDEFF (FINEDIT checks it on submit)
MERGE INTO DNI.DNQ_RMA T USING (VALUES ('BANKBEBB','BANKDEFF','S','swift.fin','*','E')) S(O,C,D,SV,M,ST)
 ON T.OWN_BIC=S.O AND T.COR_BIC=S.C AND T.DIRECTION=S.D AND T.SERVICE=S.SV WHEN NOT MATCHED THEN INSERT VALUES (S.O,S.C,S.D,S.SV,S.M,S.ST);
