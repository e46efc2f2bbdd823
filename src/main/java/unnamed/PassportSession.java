/*
 * Runs one request at a time through DataReader's "passport" entry and routes each reply to a
 * handler chosen by the numeric request type. queueRequest stores the type and query text only
 * while nothing is in flight. processPending is called repeatedly: it sends the request, waits for
 * the entry, and dispatches the reply. After retryIntervalMs without a reply it either drops the
 * request or, for types 0, 1, 50 and 51, moves on to the next server host. The account name and
 * password are plain holders for other classes.
 */
package unnamed;

public final class PassportSession {
    private static String accountName = "";
    private static String accountPassword = "";
    private static byte requestType;
    /**
     * Query text appended to the chosen base URL. A non-null value means a request is waiting or
     * in flight.
     */
    private static String pendingData;
    /**
     * Set from send until a reply arrives or the interval expires; queueRequest refuses new
     * requests while it is set.
     */
    private static boolean pending;
    private static long lastSendTime;
    private static long retryIntervalMs = 30000L;
    /**
     * Copy of ServerConfig.serverHosts with failed hosts set to null; it exists only during
     * failover.
     */
    private static String[] retryList;
    private static int listIndex;

    public static void processPending() {
        long now = ThreadUtil.currentTimeMillis();
        // Base by type: above 100 uses extraParam, 92 uses clientId, 91 to 100 otherwise use
        // platformId, and anything lower uses currentHost. Example: type 101 sends extraParam +
        // pendingData.
        if (!pending && pendingData != null) {
            String url = ServerConfig.currentHost;
            if (requestType > 100) {
                url = ServerConfig.extraParam;
            } else if (requestType > 90) {
                if (requestType == 92) {
                    url = ServerConfig.clientId;
                } else {
                    url = ServerConfig.platformId;
                }
            }
            DataReader.storeResource("passport", url + pendingData, null, ServerConfig.getPasswordUrl());
            lastSendTime = now;
            pending = true;
        }
        // The request is cleared before dispatch, so a handler can queue the next one straight
        // away.
        if (DataReader.hasEntry("passport")) {
            pending = false;
            pendingData = null;
            byte[] bytes;
            // Types 14, 53 and 54, and any type not listed, consume the reply without a handler.
            String jsonStr = ThreadUtil.bytesToString(bytes = DataReader.getEntryBytes("passport"));
            if (requestType == 0) {
                LoginScreen2.handleLoginResponse(jsonStr);
            } else if (requestType == 1) {
                LoginScreen2.handleRegisterResult(jsonStr);
            } else if (requestType == 2) {
                LoginScreen2.onChangePasswordResult(jsonStr);
            } else if (requestType == 4) {
                LoginScreen2.onPingResult(jsonStr);
            } else if (requestType == 3) {
                LoginScreen2.onHeartbeatResult(jsonStr);
            } else if (requestType == 5) {
                LoginScreen2.onRoleListLoaded(jsonStr);
            } else if (requestType == 6) {
                LoginScreen2.onNoticeLoaded(jsonStr);
            } else if (requestType == 7) {
                LoginScreen2.parseItemList(jsonStr);
            } else if (requestType == 8) {
                LoginScreen2.selectServer(jsonStr);
            } else if (requestType == 10) {
                LoginScreen2.onIdentityCheckResult(jsonStr);
            } else if (requestType == 9) {
                LoginScreen2.parseServerList(jsonStr);
            } else if (requestType == 50) {
                LoginScreen.parseServerList(jsonStr);
            } else if (requestType == 51) {
                LoginScreen.onRegisterResult(jsonStr);
            } else if (requestType == 52) {
                LoginScreen.onChangePasswordResult(jsonStr);
            } else if (requestType != 54 && requestType != 53) {
                if (requestType == 55) {
                    LoginScreen.onFetchResult(jsonStr);
                } else if (requestType == 56) {
                    LoginScreen.onContentResult(jsonStr);
                } else if (requestType == 57) {
                    LoginScreen.parseBulletinHeader(jsonStr);
                } else if (requestType == 58) {
                    LoginScreen.onBulletinDetail(jsonStr);
                } else if (requestType == 59) {
                    LoginScreen.loadServerList(jsonStr);
                } else if (requestType == 11) {
                    RechargeMenu.parseConfig(jsonStr);
                } else if (requestType == 12) {
                    RechargeMenu.showOrderSuccess(jsonStr);
                } else if (requestType == 13) {
                    RechargeMenu.onOrderNumber(jsonStr);
                } else if (requestType == 16) {
                    CommandHandler.onChargeResult(jsonStr);
                } else if (requestType != 14) {
                    if (requestType == 15) {
                        GameStateMachine.setEnabledFromFlag(jsonStr);
                    } else if (requestType == 91) {
                        CopyerList.parseResourceList(jsonStr);
                    } else if (requestType == 92) {
                        LoginScreen2.onUpdateUrlResult(jsonStr);
                    } else if (requestType == 101) {
                        // Type 101 goes to one of two handlers, depending on the CopyerList mode.
                        if (CopyerList.getMode() == 1) {
                            LoginScreen.onCharacterList(jsonStr);
                        } else {
                            LoginScreen2.parseTransferData(jsonStr);
                        }
                    } else if (requestType == 102) {
                        LoginScreen2.onTransferServerResult(jsonStr);
                    } else if (requestType == 103) {
                        LoginScreen2.onNoticeUrlResult(jsonStr);
                    }
                }
            }
            // A reply that arrives during failover calls CopyerList.savePassportUrl, and then the
            // retry list is dropped.
            if (retryList != null) {
                CopyerList.savePassportUrl();
            }
            retryList = null;
        }
        // On timeout the stale entry is removed. For hosts [A, B, C] and listIndex 0, the first
        // timeout nulls A and switches currentHost to B, and the second switches to C. The third
        // finds every host null and drops the request. pendingData stays in place between tries,
        // so the next call resends it.
        if (pending && ThreadUtil.currentTimeMillis() - lastSendTime >= retryIntervalMs) {
            DataReader.removeEntry("passport");
            if (requestType == 0 || requestType == 50 || requestType == 1 || requestType == 51) {
                if (retryList == null) {
                    retryList = new String[ServerConfig.serverHosts.length];
                    for (int i = 0; i < ServerConfig.serverHosts.length; i++) {
                        retryList[i] = ServerConfig.serverHosts[i];
                    }
                }
                // listIndex must be a valid index into serverHosts. It persists across requests
                // and setListIndex can change it.
                retryList[listIndex] = null;
                boolean allNull = true;
                for (int i = 0; i < retryList.length; i++) {
                    if (retryList[i] != null) {
                        listIndex = i;
                        allNull = false;
                        String url;
                        ServerConfig.currentHost = url = retryList[i];
                        break;
                    }
                }
                if (!allNull) {
                    pending = false;
                } else {
                    retryList = null;
                    pending = false;
                    pendingData = null;
                }
            } else {
                pending = false;
                pendingData = null;
            }
        }
    }

    /**
     * Returns false with no change while a request is in flight. A request that is queued but not
     * yet sent is overwritten.
     */
    public static boolean queueRequest(int type, String data) {
        if (!pending) {
            requestType = (byte) type;
            pendingData = data;
            return true;
        }
        return false;
    }

    public static String getAccountName() {
        return accountName;
    }

    public static void setAccountName(String name) {
        accountName = name;
    }

    public static String getAccountPassword() {
        return accountPassword;
    }

    public static void setAccountPassword(String pwd) {
        accountPassword = pwd;
    }

    public static int getListIndex() {
        return listIndex;
    }

    public static void setListIndex(int idx) {
        listIndex = idx;
    }

    public static void clearPassport() {
        DataReader.removeEntry("passport");
    }
}
