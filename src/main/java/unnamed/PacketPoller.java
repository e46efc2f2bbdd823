/*
 * Sends queued outgoing packets to a small fixed list of hosts, then decodes the replies that come
 * back and routes each reply packet to the screen or subsystem that handles its type. pollHosts
 * walks the hosts in order. An idle host with something in PacketBatch gets the flushed batch
 * through DataReader and is marked busy with its send time. The first host in the pass whose
 * DataReader entry is ready has its reply parsed and is marked idle again. A reply holds groups of
 * sub-packets: pieces flagged for continuation are recorded in PacketBatch until the final piece
 * arrives, and each completed packet is opened as its own named DataReader stream and dispatched
 * on its type code. The busy flags, send times and timeout are static and shared across calls, a
 * host left busy for the timeout is released and its entry removed, and PacketBatch.clearPending
 * closes each call that completes.
 */
package unnamed;

/**
 * Every field and the single method are static, so the shown code keeps one set of host states for
 * the whole program and needs no instance.
 */
public final class PacketPoller {
   /**
    * Host names, indexed in step with busy and lastTickTimes. Each name is also the DataReader key
    * for the send, the reply lookup and the removal on timeout. Index 0 is checked before index 1
    * in every pass, which matters because only the first ready reply in a pass is processed.
    */
   private static String[] hosts = new String[]{"h1", "h2"};
   /**
    * Per-host flag that is set when a batch is handed to that host and cleared when its reply is
    * processed or the timeout releases it. While it is set, no new batch is sent to that host. It
    * is public, so classes outside pollHosts can read it.
    */
   public static boolean[] busy;
   /**
    * The time of the last send to each host, in the units of ThreadUtil.currentTimeMillis(). It is compared
    * against timeoutMillis.
    */
   private static long[] lastTickTimes;
   /**
    * Compared with >= in pollHosts. For example, a host sent to at tick 1000 is released on the
    * first pass at tick 31000 or later, when the difference first reaches 30000.
    */
   private static long timeoutMillis;

   /**
    * Each call takes every host through one step: a possible send, a possible reply and a timeout
    * check. A reply is only picked up by a call made after its entry exists, so the caller has to
    * call this repeatedly for batches to complete.
    */
   public static void pollHosts() {
      ThreadUtil.currentTimeMillis();
      // Read once per call, so every host sent to in this pass gets the same server address.
      String serverUrl = ServerConfig.serverUrl;
      // Limits reply processing to one host per call. For example, if h1 and h2 both have replies
      // waiting, h1's reply is handled now and h2's waits for a later call. Meanwhile h2 stays
      // busy and its timeout check at the end of the loop still runs.
      boolean dispatched = false;

      // Bounded by busy.length, which the static block makes equal to hosts.length, so the hosts
      // lookup below stays in range.
      for(int hostIndex = 0; hostIndex < busy.length; ++hostIndex) {
         String host = hosts[hostIndex];
         // A host is sent to only when it is idle and the batch is non-empty. With an empty batch
         // nothing is sent and busy keeps its value, and the host is still checked for a stored
         // reply below.
         if (!busy[hostIndex] && PacketBatch.count > 0) {
            // The flushed batch is stored under the host name. The reply is later looked up under
            // the same name with hasEntry and getEntryBytes, and removeEntry uses that name on
            // timeout.
            DataReader.storeResource(host, serverUrl, PacketBatch.flush(), ServerConfig.getPasswordUrl());
            busy[hostIndex] = true;
            // The timeout test at the end of this same iteration compares against this value, so a
            // host that was just sent to is not released in the same pass unless the clock has
            // already moved by the whole timeout.
            lastTickTimes[hostIndex] = ThreadUtil.currentTimeMillis();
         }

         // Checked for every host, whether or not it was just sent to, so a reply can be handled
         // in the same pass as its send if DataReader already holds an entry for the host.
         if (!dispatched && DataReader.hasEntry(host)) {
            dispatched = true;
            // DataReader streams are addressed by name. This name holds the whole reply, while
            // each completed packet is opened under a second name, so the two read positions never
            // share a cursor.
            String responseStream = "respPack";
            // The bytes stored for this host are opened under the reply name, and every header and
            // payload read below advances this one cursor.
            DataReader.openBytes(DataReader.getEntryBytes(host), responseStream);

            // Number of packet groups in the reply. It is read as a signed byte, so a count above
            // 127 comes back negative and the loop runs zero times.
            byte packetCount = DataReader.readByte2(responseStream);

            for(int packetIndex = 0; packetIndex < packetCount; ++packetIndex) {
               // Each group carries its own sub-packet count, also a signed byte with the same
               // negative-count behaviour.
               byte subPacketCount = DataReader.readByte2(responseStream);

               // Reset for each group. Every completed sub-packet overwrites it while continuation
               // pieces leave it alone, so the last completed sub-packet of the group decides
               // whether the remaining groups are skipped.
               boolean aborted = false;
               // Each sub-packet header lists, in order, two longs, two shorts and a boolean,
               // followed by payloadLength bytes of payload. The order of the reads below must
               // match that layout exactly, or every later field in the reply is misread.
               for(int subPacketIndex = 0; subPacketIndex < subPacketCount; ++subPacketIndex) {
                  // The first long is read only to move the cursor to the batch id, and its value
                  // is not used here.
                  DataReader.readLong2(responseStream);
                  long batchId = DataReader.readLong2(responseStream);
                  // Signed short, so one sub-packet carries at most 32767 payload bytes. A
                  // negative value makes the allocation below throw NegativeArraySizeException,
                  // which leaves pollHosts with this host still busy and the reply stream still
                  // open.
                  short payloadLength = DataReader.readShort2(responseStream);
                  short packetType = DataReader.readShort2(responseStream);
                  boolean needsContinuation = DataReader.readBoolean2(responseStream);
                  // The array is sized from the header, and readBytesInto is given it, so its
                  // length sets how many reply bytes belong to this sub-packet. A length of zero
                  // gives an empty array.
                  byte[] payload = new byte[payloadLength];
                  DataReader.readBytesInto(responseStream, payload);
                  // merge is called for every piece with its batch id and continuation flag. Only
                  // the array returned for the final piece (flag false) is used below, so a packet
                  // split over several sub-packets is dispatched once, as a whole.
                  byte[] mergedPayload = PacketBatch.merge(batchId, payload, needsContinuation);
                  // Only the final piece of a packet is acted on by type. Earlier pieces go to the
                  // else branch, where PacketBatch records their id and type.
                  if (!needsContinuation) {
                     // Name of the per-packet stream opened on mergedPayload for ordinary types.
                     // The error codes -1 to -4 never open it, so they also never reach the close
                     // after the dispatch chain.
                     String packetStream = "packetExe";
                     // Set only by the error codes -1, -2, -3 and -4. It is copied into aborted
                     // after dispatch, which makes the group loop stop after the current group.
                     boolean shouldRefreshAccount = false;
                     // The codes -1, -3 and -4 run the same steps, read no payload, and differ
                     // only in the code passed to showServiceStatus outside mode 1.
                     if (packetType == -1) {
                        // In mode 1 with state 71 already current, the login screen state is set
                        // to 5, the server state to 3 and the login menu opened, and then the
                        // re-login dialog is shown. In mode 1 with any other state, the state
                        // machine is moved to 71 and the login screen shown before the same
                        // dialog.
                        if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
                           LoginScreen.state = 5;
                           LoginScreen.setServerState((byte)3);
                           LoginScreen.openLoginMenu();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else if (CopyerList.getMode() == 1) {
                           GameStateMachine.setState(71);
                           LoginScreen.show();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else {
                           // Outside mode 1 the raw code is passed on, so the status display
                           // receives -1 here, and -3 and -4 in the next two branches.
                           GameStateMachine.showServiceStatus(-1);
                        }

                        shouldRefreshAccount = true;
                     } else if (packetType == -3) {
                        if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
                           LoginScreen.state = 5;
                           LoginScreen.setServerState((byte)3);
                           LoginScreen.openLoginMenu();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else if (CopyerList.getMode() == 1) {
                           GameStateMachine.setState(71);
                           LoginScreen.show();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else {
                           GameStateMachine.showServiceStatus(-3);
                        }

                        shouldRefreshAccount = true;
                     } else if (packetType == -4) {
                        if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
                           LoginScreen.state = 5;
                           LoginScreen.setServerState((byte)3);
                           LoginScreen.openLoginMenu();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else if (CopyerList.getMode() == 1) {
                           GameStateMachine.setState(71);
                           LoginScreen.show();
                           TipPanel.showTypedDialog((byte)0, "账号异常，请您重新登录！", (byte)0);
                        } else {
                           GameStateMachine.showServiceStatus(-4);
                        }

                        shouldRefreshAccount = true;
                     } else if (packetType == -2) {
                        if (CopyerList.getMode() == 1) {
                           TipPanel.showTypedDialog((byte)0, "服务器已人满为患，请稍候再试或尝试其他服务器！", (byte)0);
                        } else {
                           LoginScreen2.clearSelection();
                           TipPanel.showSureDialog("服务器已人满为患，请稍候再试或尝试其他服务器！");
                        }

                        shouldRefreshAccount = true;
                     } else {
                        // Every type that is not an error code gets its merged payload opened as
                        // the per-packet stream before the type test. Handlers that take the raw
                        // bytes, such as those for -32768 or -32760, therefore still leave a
                        // stream that is closed after the chain.
                        DataReader.openBytes(mergedPayload, packetStream);
                        // Handlers below receive either the merged byte array or the stream name.
                        // The stream handlers read from packetStream, whose cursor starts at the
                        // first payload byte, and any branch that reads a leading byte itself
                        // moves that cursor before the handler is called.
                        if (packetType == -32768) {
                           // Mode 1 is sent to LoginScreen and other modes to LoginScreen2. The
                           // same split by CopyerList mode recurs for -32762.
                           if (CopyerList.getMode() == 1) {
                              LoginScreen.onLoginPacket(mergedPayload);
                           } else {
                              LoginScreen2.handleAccountLogin(mergedPayload);
                           }
                        } else if (packetType == -32763) {
                           LoginScreen2.onActivationResult(packetStream);
                        } else if (packetType == -32765) {
                           LoginScreen.onServiceListResult(packetStream);
                        } else if (packetType == -32767) {
                           // The first payload byte is read and dropped so that the next read
                           // reaches the long that becomes PacketBatch's batch id.
                           DataReader.readByte2(packetStream);
                           int serverId = 0;
                           PacketBatch.setBatchId(DataReader.readLong2(packetStream));
                        } else if (packetType == -32766) {
                           // -32766 and -32764 go to LoginScreen2 with the raw payload, whatever
                           // the mode.
                           LoginScreen2.handleRegisterReply(mergedPayload);
                        } else if (packetType == -32764) {
                           LoginScreen2.handleGameLogin(mergedPayload);
                        } else if (packetType == -32762) {
                           if (CopyerList.getMode() == 1) {
                              LoginScreen.onCreatePlayerResult(mergedPayload);
                           } else {
                              LoginScreen2.handleCreatePlayerReply(mergedPayload);
                           }
                        } else if (packetType == -32760) {
                           // -32760 and -32755 give CityMap the raw bytes, while the other CityMap
                           // types below pass the stream name.
                           CityMap.onPacket8008(mergedPayload);
                        } else if (packetType == -32758) {
                           // The payload starts with two bytes, a mode and a result. With mode 0
                           // and result 1, nothing more is read. Mode 0 with any other result
                           // reads the base configuration. Any other mode goes to LoginScreen when
                           // in mode 1 and state 71, and otherwise to CountryScreen with the
                           // result widened to int.
                           byte loginMode = DataReader.readByte2(packetStream);
                           byte loginResult = DataReader.readByte2(packetStream);
                           if (loginMode == 0) {
                              if (loginResult != 1) {
                                 SessionConfig.readBaseConfig(packetStream);
                              }
                           } else if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
                              LoginScreen.readCountryInfo(packetStream, loginResult);
                           } else {
                              CountryScreen.onCountryInfoResult(packetStream, (int)loginResult);
                           }
                        } else if (packetType == -32757) {
                           // Routed by game state. Outside states 4 and 71 the reply goes to
                           // CountryScreen. In those two states it goes to whichever login handler
                           // matches the CopyerList mode.
                           if (GameStateMachine.getState() != 4 && GameStateMachine.getState() != 71) {
                              CountryScreen.onChooseCountryReply(packetStream);
                           } else if (CopyerList.getMode() == 1) {
                              LoginScreen.onLoginPending(packetStream);
                           } else {
                              LoginScreen2.handleSimpleReply(packetStream);
                           }
                        } else if (packetType == -32755) {
                           CityMap.onPacket800D(mergedPayload);
                        } else if (packetType == -32752) {
                           CityMap.onPacket8010(packetStream);
                        } else if (packetType == -32750) {
                           CityMap.onPacket8012(packetStream);
                        } else if (packetType == -32748) {
                           LoginScreen2.parseRoleTable(packetStream);
                        } else if (packetType == -32746) {
                           LoginScreen2.onRoleRefresh(packetStream);
                        } else if (packetType == -32736) {
                           GameState.onPacket8020(packetStream);
                        } else if (packetType == -32508) {
                           // enterGame runs only when LoginScreen2.takePendingFlag returns true,
                           // and only after the records have been loaded from this payload.
                           RecordDatabase.loadRecords(packetStream);
                           if (LoginScreen2.takePendingFlag()) {
                              LoginScreen2.enterGame();
                           }
                        } else if (packetType == -32512) {
                           FiefScreen.loadMallGoods(packetStream);
                        } else if (packetType == -32510) {
                           FiefScreen.applyTradeResult(packetStream);
                        } else if (packetType == -32509) {
                           CityInfoPanel.onTreasureRefresh(packetStream);
                        } else if (packetType == -32496) {
                           // Heartbeat and failure counters are reset for every reply of this
                           // type, before the state test, so a reply whose body is ignored still
                           // resets them.
                           GameStateMachine.resetHeartbeat();
                           GameStateMachine.resetFailCount();
                           // The body is read only in states above 4. In state 4 or lower it is
                           // left unread and closed with the stream.
                           if (GameStateMachine.getState() > 4) {
                              // Only sync type 1 is decoded. Any other value ends the reads for
                              // this packet.
                              byte syncType = DataReader.readByte2(packetStream);
                              if (syncType == 1) {
                                 // The readers below share one stream, and each continues where
                                 // the previous one stopped. Their order must match the sender's
                                 // layout field for field, because moving, adding or removing one
                                 // read shifts every later field.
                                 GameState.readSync(packetStream);
                                 SessionConfig.readUpdate(packetStream);
                                 ChatPanel.loadMessages(packetStream);
                                 MailScreen.onMailList(packetStream, 0, false);
                                 AchieveTaskScreen.readSummary(packetStream);
                                 GameStateLoader.loadQueues(packetStream);
                                 GameStateLoader.loadRecordLevels(packetStream);
                                 CityMap.setSyncValue(DataReader.readUTF2(packetStream));
                                 // This boolean chooses between a full GameData2 load and loading
                                 // only the state and item-state sections.
                                 if (DataReader.readBoolean2(packetStream)) {
                                    GameData2.load(packetStream);
                                 } else {
                                    GameData2.loadStates(packetStream);
                                    GameData2.loadItemStates(packetStream);
                                 }

                                 ItemStore.setPolling(DataReader.readBoolean2(packetStream));
                                 GameStateMachine.setBaseTime(DataReader.readLong2(packetStream));
                                 // This boolean is read and dropped so that the fields after it
                                 // stay aligned.
                                 DataReader.readBoolean2(packetStream);
                                 AccountStore.setPendingReset(DataReader.readBoolean2(packetStream));
                                 AccountStore.setMode(DataReader.readByte2(packetStream));
                                 AccountStore.setPendingMessage(DataReader.readUTF2(packetStream));
                                 // The sync body ends with a state byte and two shorts, which set
                                 // BattleResultPanel's cursor X and Y in that order.
                                 BattleResultPanel.setState(DataReader.readByte2(packetStream));
                                 BattleResultPanel.setCursorX(DataReader.readShort2(packetStream));
                                 BattleResultPanel.setCursorY(DataReader.readShort2(packetStream));
                              }
                           }
                        } else if (packetType == -32494) {
                           ChatPanel.onMessageReceived(packetStream);
                        } else if (packetType == -32493) {
                           // acknowledged without handling
                        } else if (packetType == -32442) {
                           ItemDatabase.loadGroups(packetStream);
                        } else if (packetType == -32368) {
                           CityMap.onPacket8190(packetStream);
                        } else if (packetType == -32366) {
                           CityMap.onPacket8192(packetStream);
                        } else if (packetType == -32448) {
                           CityInfoPanel.initFromData(packetStream);
                        } else if (packetType == -32446) {
                           CityInfoPanel.showUseResult(packetStream);
                        } else if (packetType == -32444) {
                           CityInfoPanel.onTreasureOpen(packetStream);
                        } else if (packetType == -32437) {
                           CountryScreen.onRefreshPanel(packetStream);
                        } else if (packetType == -32435) {
                           CountryScreen.onTimerTick(packetStream);
                        } else if (packetType == -32440) {
                           CityInfoPanel.showBaseNamePrompt(packetStream);
                        } else if (packetType == -32400) {
                           RankScreen.receiveRoleRankList(packetStream);
                        } else if (packetType == -32398) {
                           RankScreen.receiveGeneralRankList(packetStream);
                        } else if (packetType == -32396) {
                           RankScreen.receiveCountryRankList(packetStream);
                        } else if (packetType == -32394) {
                           RankScreen.receiveCorpsRankList(packetStream);
                        } else if (packetType == -32241) {
                           FiefScreen.applyRename(packetStream);
                        } else if (packetType == -32254) {
                           FiefScreen.showCopperBoost(packetStream);
                        } else if (packetType == -32252) {
                           FiefScreen.showGrainBoost(packetStream);
                        } else if (packetType == -32250) {
                           FiefScreen.showConscriptBoost(packetStream);
                        } else if (packetType == -32240) {
                           FiefScreen.loadMovableCities(packetStream);
                        } else if (packetType == -32256) {
                           FiefScreen.reportPreconditionError(packetStream);
                        } else if (packetType == -32248) {
                           FiefScreen.applyItemUse(packetStream);
                        } else if (packetType == -32245) {
                           FiefScreen.applySpecialItemUse(packetStream);
                        } else if (packetType == -32243) {
                           FiefScreen.applyDismantle(packetStream);
                        } else if (packetType == -32195) {
                           FiefScreen.applyRecruit(packetStream);
                        } else if (packetType == -32184) {
                           FiefScreen.applyRecruitCheck(packetStream);
                        } else if (packetType == -32193) {
                           FiefScreen.applyTechResult(packetStream);
                        } else if (packetType == -32192) {
                           FiefScreen.applySpeedUp(packetStream);
                        } else if (packetType == -32190) {
                           FiefScreen.applyCancelTask(packetStream);
                        } else if (packetType == -32188) {
                           FiefScreen.handleCancel(packetStream);
                        } else if (packetType == -32213) {
                           FiefScreen.readSlotArrays(packetStream);
                        } else if (packetType == -32212) {
                           FiefScreen.readGarrisonReply(packetStream);
                        } else if (packetType == -32238) {
                           FiefScreen.applyBuild(packetStream);
                        } else if (packetType == -32237) {
                           FiefScreen.applyRelocate(packetStream);
                        } else if (packetType == -32211) {
                           FiefScreen.readItemUpdate(packetStream);
                        } else if (packetType == -32209) {
                           FiefScreen.readGarrisonChange(packetStream);
                        } else if (packetType == -32208) {
                           FiefScreen.applyTreatment(packetStream);
                        } else if (packetType == -32207) {
                           FiefScreen.describeTreatment(packetStream);
                        } else if (packetType == -32206) {
                           FiefScreen.applyTreatmentAll(packetStream);
                        } else if (packetType == -32186) {
                           FiefScreen.handleTimedEvent(packetStream);
                        } else if (packetType == -32182) {
                           GameStateLoader.loadIdEntry(packetStream);
                        } else if (packetType == -32181) {
                           GameStateLoader.loadUnitsSection(packetStream);
                        } else if (packetType == -32229) {
                           GeneralPanel.onPacket821B(packetStream);
                        } else if (packetType == -32216) {
                           GeneralPanel.onPacket8228(packetStream);
                        } else if (packetType == -32236) {
                           GeneralPanel.onPacket8214(packetStream);
                        } else if (packetType == -32235) {
                           // Only operation 0 reads an update index, and only indexes 0 and 1
                           // reach ArmyPanel. Other values leave the rest of the payload unread.
                           byte operationType = DataReader.readByte2(packetStream);
                           if (operationType == 0) {
                              byte updateIndex = DataReader.readByte2(packetStream);
                              if (updateIndex == 0 || updateIndex == 1) {
                                 ArmyPanel.onPacket8215(updateIndex, packetStream);
                              }
                           }
                        } else if (packetType == -32416) {
                           CityInfoPanel.sendTreasureRequest(packetStream);
                        } else if (packetType == -32222) {
                           GeneralPanel.onPacket8222(packetStream);
                        } else if (packetType == -32220) {
                           GeneralPanel.onPacket8224(packetStream);
                        } else if (packetType == -32227) {
                           GeneralPanel.onPacket821D(packetStream);
                        } else if (packetType == -32225) {
                           GeneralPanel.onPacket821F(packetStream);
                        } else if (packetType == -32224) {
                           GeneralPanel.onPacket8220(packetStream);
                        } else if (packetType == -32234) {
                           GeneralPanel.onPacket8216(packetStream);
                        } else if (packetType == -32232) {
                           GeneralPanel.onPacket8218(packetStream);
                        } else if (packetType == -32218) {
                           GeneralPanel.onPacket8226(packetStream);
                        } else if (packetType == -32221) {
                           GeneralPanel.onPacket8223(packetStream);
                        } else if (packetType == -32219) {
                           GeneralPanel.onPacket8225(packetStream);
                        } else if (packetType == -32174) {
                           GeneralPanel.onPacket8252(packetStream);
                        } else if (packetType == -32176) {
                           GeneralPanel.onPacket8250(packetStream);
                        } else if (packetType == -32172) {
                           GeneralPanel.onPacket8254(packetStream);
                        } else if (packetType == -32160) {
                           GeneralPanel.onPacket8260(packetStream);
                        } else if (packetType == -32158) {
                           GeneralPanel.onPacket8262(packetStream);
                        } else if (packetType == -32142) {
                           GeneralPanel.onPacket8272(packetStream);
                        } else if (packetType == -32140) {
                           GeneralPanel.onPacket8274(packetStream);
                        } else if (packetType == -32136) {
                           GeneralPanel.onPacket8278(packetStream);
                        } else if (packetType == -32138) {
                           GeneralPanel.onPacket8276(packetStream);
                        } else if (packetType == -32144) {
                           GeneralPanel.onPacket8270(packetStream);
                        } else if (packetType == -32214) {
                           GeneralPanel.onPacket822A(packetStream);
                        } else if (packetType == -32204) {
                           FiefScreen.applyReleaseGeneral(packetStream);
                        } else if (packetType == -32197) {
                           FiefScreen.applyAbandon(packetStream);
                        } else if (packetType == -32202) {
                           FiefScreen.applyReleasePrisoner(packetStream);
                        } else if (packetType == -32200) {
                           FiefScreen.applyRescue(packetStream);
                        } else if (packetType == -32205) {
                           FiefScreen.applyRansomPrisoner(packetStream);
                        } else if (packetType == -32215) {
                           ArmyPanel.onPacket8229(packetStream);
                        } else if (packetType == -31989) {
                           BattleScreen.onPacket830B(packetStream);
                        } else if (packetType == -31987) {
                           BattleScreen.onPacket830D(packetStream);
                        } else if (packetType == -31973) {
                           BattleScreen.onPacket831B(packetStream);
                        } else if (packetType == -32480) {
                           // A leading sub-type byte splits this type: 0 goes to GameState, and
                           // any other value goes to ClanDiscipleManager's role detail.
                           byte subType = DataReader.readByte2(packetStream);
                           if (subType == 0) {
                              GameState.onPacket8120(packetStream);
                           } else {
                              ClanDiscipleManager.readRoleDetail(packetStream);
                           }
                        } else if (packetType == -31985) {
                           ClanDiscipleManager.readCityList(packetStream);
                        } else if (packetType == -32000) {
                           // Sub-type 0 goes to BattleScreen and 1 to ArmyPanel. Other values are
                           // read and nothing more is done.
                           byte subType = DataReader.readByte2(packetStream);
                           if (subType == 0) {
                              BattleScreen.onPacket8300(packetStream);
                           } else if (subType == 1) {
                              ArmyPanel.onPacket8300(packetStream);
                           }
                        } else if (packetType == -31996) {
                           BattleScreen.onPacket8304(packetStream);
                        } else if (packetType == -31994) {
                           BattleScreen.onPacket8306(packetStream);
                        } else if (packetType == -31995) {
                           BattleScreen.onPacket8305(packetStream);
                        } else if (packetType == -31992) {
                           BattleScreen.onPacket8308(packetStream);
                        } else if (packetType == -31984) {
                           // Sub-type 0 goes to ClanDiscipleManager's NPC list and 1 to ArmyPanel.
                           // Any other value is read and ignored.
                           byte subType = DataReader.readByte2(packetStream);
                           if (subType == 0) {
                              ClanDiscipleManager.readNpcList(packetStream);
                           } else if (subType == 1) {
                              ArmyPanel.onPacket8310(packetStream);
                           }
                        } else if (packetType == -31998) {
                           BattleScreen.onPacket8302(packetStream);
                        } else if (packetType == -32476) {
                           ClanDiscipleManager.handleTeacherResult(packetStream);
                        } else if (packetType == -32474) {
                           ClanDiscipleManager.handleBrotherResult(packetStream);
                        } else if (packetType == -32478) {
                           ClanDiscipleManager.handleDiscipleResult(packetStream);
                        } else if (packetType == -31744) {
                           ClanDiscipleManager.handleInviteResult(packetStream);
                        } else if (packetType == -31978) {
                           BattleScreen.onPacket8316(packetStream);
                        } else if (packetType == -31976) {
                           CityClient.onPacket8318(packetStream);
                        } else if (packetType == -31982) {
                           BattleScreen.onPacket8312(packetStream);
                        } else if (packetType == -31980) {
                           CityClient.onPacket8314(packetStream);
                        } else if (packetType == -31968) {
                           BattleScreen.onPacket8320(packetStream);
                        } else if (packetType == -31966) {
                           BattleScreen.onPacket8322(packetStream);
                        } else if (packetType == -31964) {
                           BattleScreen.onPacket8324(packetStream);
                        } else if (packetType == -31962) {
                           BattleScreen.onPacket8326(packetStream);
                        } else if (packetType == -31957) {
                           BattleScreen.onPacket832B(packetStream);
                        } else if (packetType == -31955) {
                           BattleScreen.onPacket832D(packetStream);
                        } else if (packetType == -31952) {
                           BattleScreen.onPacket8330(packetStream);
                        } else if (packetType == -31950) {
                           BattleScreen.onPacket8332(packetStream);
                        } else if (packetType == -31948) {
                           BattleScreen.onPacket8334(packetStream);
                        } else if (packetType == -31936) {
                           BattleScreen.onPacket8340(packetStream);
                        } else if (packetType == -31930) {
                           BattleScreen.onPacket8346(packetStream);
                        } else if (packetType == -31934) {
                           BattleScreen.onPacket8342(packetStream);
                        } else if (packetType == -31932) {
                           BattleScreen.onPacket8344(packetStream);
                        } else if (packetType == -31424) {
                           ArmyPanel.onPacket8540(packetStream);
                        } else if (packetType == -31422) {
                           ArmyPanel.onPacket8542(packetStream);
                        } else if (packetType == -31456) {
                           ArmyPanel.onPacket8520(packetStream);
                        } else if (packetType == -31454) {
                           ArmyPanel.onPacket8522(packetStream);
                        } else if (packetType == -31450) {
                           ArmyPanel.onPacket8526(packetStream);
                        } else if (packetType == -31448) {
                           ArmyPanel.onPacket8528(packetStream);
                        } else if (packetType == -31452) {
                           ArmyPanel.onPacket8524(packetStream);
                        } else if (packetType == -31408) {
                           ArmyPanel.onPacket8550(packetStream);
                        } else if (packetType == -31406) {
                           ArmyPanel.onPacket8552(packetStream);
                        } else if (packetType == -32000) {
                           ArmyPanel.onPacket8300(packetStream);
                        } else if (packetType == -31392) {
                           ArmyPanel.onPacket8560(packetStream);
                        } else if (packetType == -31984) {
                           ArmyPanel.onPacket8310(packetStream);
                        } else if (packetType == -31470) {
                           ArmyPanel.onPacket8512(packetStream);
                        } else if (packetType == -31390) {
                           ArmyPanel.onPacket8562(packetStream);
                        } else if (packetType == -31472) {
                           ArmyPanel.onPacket8510(packetStream);
                        } else if (packetType == -31443) {
                           ArmyPanel.onPacket852D(packetStream);
                        } else if (packetType == -31445) {
                           ArmyPanel.onPacket852B(packetStream);
                        } else if (packetType == -31488) {
                           ArmyPanel.onPacket8500(packetStream);
                        } else if (packetType == -31486) {
                           ArmyPanel.onPacket8502(packetStream);
                        } else if (packetType == -31376) {
                           ArmyPanel.onPacket8570(packetStream);
                        } else if (packetType == -31374) {
                           ArmyPanel.onPacket8572(packetStream);
                        } else if (packetType == -31372) {
                           ArmyPanel.onPacket8574(packetStream);
                        } else if (packetType == -31370) {
                           ArmyPanel.onPacket8576(packetStream);
                        } else if (packetType == -31972) {
                           ArmyPanel.onPacket831C(packetStream);
                        } else if (packetType == -31232) {
                           CityMenu.onCommandResult(packetStream);
                        } else if (packetType == -32492) {
                           MailScreen.onContent(packetStream);
                        } else if (packetType == -32490) {
                           MailScreen.onDeleteResult(packetStream);
                        } else if (packetType == -32488) {
                           MailScreen.onSendResult(packetStream);
                        } else if (packetType == -32486) {
                           MailScreen.onSentList(packetStream);
                        } else if (packetType == -32483) {
                           MailScreen.onProcess(packetStream);
                        } else if (packetType == -30710) {
                           MailScreen.onMailers(packetStream);
                        } else if (packetType == -32481) {
                           MailScreen.onBattleResult(packetStream);
                        } else if (packetType == -32464) {
                           AchieveTaskScreen.onTaskList(packetStream);
                        } else if (packetType == -32462) {
                           AchieveTaskScreen.onTaskInfo(packetStream);
                        } else if (packetType == -32460) {
                           AchieveTaskScreen.onAwardResult(packetStream);
                        } else if (packetType == -32458) {
                           AchieveTaskScreen.onTaskListUpdate(packetStream);
                        } else if (packetType == -30976) {
                           BattleLoader.loadBattle(packetStream);
                        } else if (packetType == -30974) {
                           BattleController.handleFightInfo(packetStream);
                        } else if (packetType == -30970) {
                           BattleController.handleWatchInfo(packetStream);
                        } else if (packetType == -30972) {
                           BattleController.handleAck(packetStream);
                        } else if (packetType == -31696) {
                           CountryScreen.onCorpMemberList(packetStream);
                        } else if (packetType == -31694) {
                           CountryScreen.onCreateCorpResult(packetStream);
                        } else if (packetType == -31700) {
                           CountryScreen.handleMilitaryList(packetStream);
                        } else if (packetType == -31708) {
                           CountryScreen.onMainSlotData(packetStream);
                        } else if (packetType == -31730) {
                           CountryScreen.handleNoticeModify(packetStream);
                        } else if (packetType == -31740) {
                           CountryScreen.handleCityList(packetStream);
                        } else if (packetType == -31732) {
                           CountryScreen.handleDonateReply(packetStream);
                        } else if (packetType == -31734) {
                           CountryScreen.handleDonateResult(packetStream);
                        } else if (packetType == -31736) {
                           CountryScreen.handleTechResult(packetStream);
                        } else if (packetType == -31738) {
                           CountryScreen.handleCountryJoin(packetStream);
                        } else if (packetType == -31728) {
                           CountryScreen.onJoinResult(packetStream);
                        } else if (packetType == -31722) {
                           CountryScreen.readDutyList(packetStream);
                        } else if (packetType == -31718) {
                           CountryScreen.onWalkerListReply(packetStream);
                        } else if (packetType == -31726) {
                           CountryScreen.onJoinCtrlReply(packetStream);
                        } else if (packetType == -31724) {
                           CountryScreen.onJoinCtrlResult(packetStream);
                        } else if (packetType == -31716) {
                           CountryScreen.onVagrantSetReply(packetStream);
                        } else if (packetType == -31720) {
                           CountryScreen.onDutyUpdate(packetStream);
                        } else if (packetType == -31715) {
                           CountryScreen.onAssignObjectReply(packetStream);
                        } else if (packetType == -31714) {
                           CountryScreen.onAssignResourceReply(packetStream);
                        } else if (packetType == -31712) {
                           // The test itself consumes the leading byte, so both CountryScreen
                           // handlers start reading after it. A value of 0 selects onSubsidyGot
                           // and anything else selects onSubsidyClaimed.
                           if (DataReader.readByte2(packetStream) == 0) {
                              CountryScreen.onSubsidyGot(packetStream);
                           } else {
                              CountryScreen.onSubsidyClaimed(packetStream);
                           }
                        } else if (packetType == -31710) {
                           CountryScreen.onApplySubmitReply(packetStream);
                        } else if (packetType == -31706) {
                           // Mode 1 with state 71 shows the login-time country selection. Any
                           // other combination opens CountryScreen's ally menu from the same
                           // payload.
                           if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
                              LoginScreen.showCountrySelect(packetStream);
                           } else {
                              CountryScreen.openAllyAddMenu(packetStream);
                           }
                        } else if (packetType == -31702) {
                           CountryScreen.onAllyApplyResult(packetStream);
                        } else if (packetType == -31704) {
                           CountryScreen.onCountryOpResult(packetStream);
                        } else if (packetType == -31686) {
                           CountryScreen.onMemCtrlResult(packetStream);
                        } else if (packetType == -31690) {
                           CountryScreen.onArmyMemberResult(packetStream);
                        } else if (packetType == -31688) {
                           CountryScreen.onRecruitListResult(packetStream);
                        } else if (packetType == -31692) {
                           CountryScreen.onCorpInfoResult(packetStream);
                        } else if (packetType == -31684) {
                           CountryScreen.onRecruitStateResult(packetStream);
                        } else if (packetType == -31682) {
                           CountryScreen.onCorpSettingResult(packetStream);
                        } else if (packetType == -31681) {
                           CountryScreen.onCorpUpdateResult(packetStream);
                        } else if (packetType == -31662) {
                           CountryScreen.onSoldierConversion(packetStream);
                        } else if (packetType == -31660) {
                           CountryScreen.onTroopTransfer(packetStream);
                        } else if (packetType == -31698) {
                           CountryScreen.loadCountryInfo(packetStream);
                        } else if (packetType == -31680) {
                           CountryScreen.onCountryView(packetStream);
                        } else if (packetType == -31678) {
                           CountryScreen.onCountryInfo(packetStream);
                        } else if (packetType == -31674) {
                           CountryScreen.onCreateRoleList(packetStream);
                        } else if (packetType == -31672) {
                           CountryScreen.onApplyRoleList(packetStream);
                        } else if (packetType == -31669) {
                           CountryScreen.onOwnItemRoleList(packetStream);
                        } else if (packetType == -31667) {
                           CountryScreen.onRoleListReply(packetStream);
                        } else if (packetType == -31665) {
                           CountryScreen.onCountryState(packetStream);
                        } else if (packetType == -31664) {
                           CountryScreen.onRoleCreateResult(packetStream);
                        } else if (packetType == -31697) {
                           CountryScreen.onTitleTimeLeft(packetStream);
                        } else if (packetType == -31699) {
                           CountryScreen.onCancelResult(packetStream);
                        } else if (packetType == -32432) {
                           TradeMarket.readRates(packetStream);
                        } else if (packetType == -32430) {
                           TradeMarket.readExchangeResult(packetStream);
                        } else if (packetType == -30720) {
                           ClanDiscipleManager.handleSocialResponse(packetStream);
                        } else if (packetType == -30718) {
                           ClanDiscipleManager.loadClanRequests(packetStream);
                        } else if (packetType == -30716) {
                           ClanDiscipleManager.readTeacherList(packetStream);
                        } else if (packetType == -30714) {
                           ClanDiscipleManager.readDiscipleList(packetStream);
                        } else if (packetType == -30712) {
                           ClanDiscipleManager.readDiscipleReward(packetStream);
                        } else if (packetType == -30707) {
                           ClanDiscipleManager.readNetworkUpdate(packetStream);
                        } else if (packetType == -32511) {
                           MallPanel.parseGoodsData(packetStream);
                        } else if (packetType == -30464) {
                           CityBattlePanel.onPacket8900(packetStream);
                        } else if (packetType == -30460) {
                           CityBattlePanel.onPacket8904(packetStream);
                        } else if (packetType == -30456) {
                           CityBattlePanel.onPacket8908(packetStream);
                        } else if (packetType == -30458) {
                           CityBattlePanel.onPacket8906(packetStream);
                        } else if (packetType == -30462) {
                           CityBattlePanel.onPacket8902(packetStream);
                        } else if (packetType == -30454) {
                           CityBattlePanel.onPacket890A(packetStream);
                        } else if (packetType == -30452) {
                           CityBattlePanel.onPacket890C(packetStream);
                        } else if (packetType == -30442) {
                           // This type shares MailScreen.onProcess with -32483, so both payloads
                           // are read by the same handler.
                           MailScreen.onProcess(packetStream);
                        } else if (packetType == -30450) {
                           CityBattlePanel.onPacket890E(packetStream);
                        } else if (packetType == -30448) {
                           CityBattlePanel.onPacket8910(packetStream);
                        } else if (packetType == -30444) {
                           CityBattlePanel.onPacket8914(packetStream);
                        } else if (packetType == -30446) {
                           CityBattlePanel.onPacket8912(packetStream);
                        } else if (packetType == -32384) {
                           AchievementPanel.onPacket8180(packetStream);
                        } else if (packetType == -32382) {
                           AchievementPanel.onPacket8182(packetStream);
                        } else if (packetType == -32380) {
                           AchievementPanel.onPacket8184(packetStream);
                        } else if (packetType == -32378) {
                           AchievementPanel.onPacket8186(packetStream);
                        } else if (packetType == -32376) {
                           AchievementPanel.onPacket8188(packetStream);
                        } else if (packetType == -32374) {
                           AchievementPanel.onPacket818A(packetStream);
                        } else if (packetType == -32373) {
                           AchievementPanel.onPacket818B(packetStream);
                        } else if (packetType == -32744) {
                           GameScreen.handleUseItemResponse(packetStream);
                        } else if (packetType == -30432) {
                           ServerShiftScreen.onShiftServerReply(packetStream);
                        } else if (packetType == -30430) {
                           ServerShiftScreen.onServerListReceived(packetStream);
                        } else if (packetType == -30428) {
                           ServerShiftScreen.onShiftStatusReceived(packetStream);
                        } else if (packetType == -30426) {
                           ServerShiftScreen.onShiftStartReceived(packetStream);
                        } else if (packetType == -30424) {
                           ServerShiftScreen.onShiftPromptReceived(packetStream);
                        } else if (packetType == -30416) {
                           BattleResultPanel.onGroupList(packetStream);
                        } else if (packetType == -30414) {
                           BattleResultPanel.onTeamList(packetStream);
                        } else if (packetType == -30412) {
                           BattleResultPanel.onJoinResult(packetStream);
                        } else if (packetType == -30410) {
                           BattleResultPanel.loadBattleData(packetStream);
                        } else if (packetType == -30408) {
                           BattleResultPanel.onCommand(packetStream);
                        } else if (packetType == -30406) {
                           BattleResultPanel.onExitReply(packetStream);
                        } else if (packetType == -30405) {
                           BattleResultPanel.onStartReply(packetStream);
                        } else if (packetType == -30404) {
                           BattleResultPanel.loadRewardList(packetStream);
                        } else if (packetType == -30403) {
                           BattleResultPanel.handleBattleResult(packetStream);
                        } else if (packetType == -30402) {
                           BattleResultPanel.handleRefreshReply(packetStream);
                        } else if (packetType == -32734) {
                           GuideScreen.loadResources(packetStream);
                        } else if (packetType == -32761) {
                           LoginScreen.onLoginResult(packetStream);
                        } else if (packetType != -8192) {
                           if (packetType == -8191) {
                              CommandHandler.onAck(packetStream);
                           } else if (packetType == -8190) {
                              CommandHandler.onFriendData(packetStream);
                           } else if (packetType == -8189) {
                              CommandHandler.onTaskReward(packetStream);
                           } else if (packetType == -8188) {
                              CommandHandler.onNewsList(packetStream);
                           } else if (packetType == -8187) {
                              CommandHandler.onTaskList(packetStream);
                           } else if (packetType == -8185) {
                              CommandHandler.onUpdateResult(packetStream);
                           } else if (packetType == -8184) {
                              CommandHandler.onRewardResult(packetStream);
                           } else if (packetType == -8183) {
                              CommandHandler.onClaimCheck(packetStream);
                           } else if (packetType == -8182) {
                              CommandHandler.onGiftResult(packetStream);
                           } else if (packetType == -8181) {
                              CommandHandler.onChargeOrder(packetStream);
                           } else if (packetType == -8180) {
                              CommandHandler.onPendingInfo(packetStream);
                           } else if (packetType == -32732) {
                              LoginScreen2.onFcmVerifyResult(packetStream);
                           } else {
                              // An unknown type is only logged with its code. Its payload is
                              // skipped, and processing moves on to the next sub-packet.
                              ThreadUtil.log(new StringBuffer().append("未知响应数据包：pType=").append(packetType).toString());
                           }
                        }

                        // Closes the per-packet stream for every non-error type, whether it was
                        // handled, acknowledged or logged, before the next completed packet reuses
                        // the name.
                        DataReader.closeInput(packetStream);
                     }

                     // Ordinary types copy false here, so a later successful packet in the same
                     // group cancels the stop requested by an earlier error.
                     aborted = shouldRefreshAccount;
                  } else {
                     // The piece's batch id and type are recorded in PacketBatch, and the type is
                     // dispatched only when the piece that ends the packet arrives.
                     PacketBatch.addWithId(batchId, packetType);
                  }
               }

               // an error response ends processing of the remaining packets
               if (aborted) {
                  break;
               }
            }

            // Reached both after all groups are read and after an abort, so the reply stream is
            // closed either way.
            DataReader.closeInput(responseStream);
            // Frees the host for a new batch on a later pass. Reply handling does not change
            // lastTickTimes, which is only read while the host is busy.
            busy[hostIndex] = false;
         }

         // Runs after reply handling, so a host whose reply was just processed is no longer busy
         // and is left alone. For example, with the 30000 timeout, a host sent to at 5000 and
         // still busy at 35000 has a difference of 30000 and is released.
         if (busy[hostIndex] && ThreadUtil.currentTimeMillis() - lastTickTimes[hostIndex] >= timeoutMillis) {
            busy[hostIndex] = false;
            // Clearing busy and removing the host's DataReader entry together leaves the host
            // idle, so the next batch can be sent to it on a later pass.
            DataReader.removeEntry(host);
         }
      }

      // Runs once per call after every host has been visited, whether or not anything was sent or
      // received.
      PacketBatch.clearPending();
   }

   static {
      // Both arrays are sized from hosts, so a name added there gets a flag and a send time with
      // no other change. Send times start at 0, but they are only read for busy hosts, which
      // already hold a real send time.
      busy = new boolean[hosts.length];
      lastTickTimes = new long[hosts.length];
      // Thirty seconds in the units of ThreadUtil.currentTimeMillis(). This is how long a host may stay busy
      // without a reply before its request is cancelled.
      timeoutMillis = 30000L;
   }
}
