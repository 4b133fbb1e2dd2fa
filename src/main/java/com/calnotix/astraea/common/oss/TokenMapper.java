package com.calnotix.astraea.common.oss;

import com.calnotix.astraea.model.entity.Messages;

/**
 * Stateless, so one shared instance serves every call.
 */
final class TokenMapper implements f.c.e_2 {

  private static final TokenMapper INSTANCE = new TokenMapper();

  private TokenMapper() {
  }

  public static f.c.e_2 getInstance() {
    return INSTANCE;
  }

  /**
   * Throws ClassCastException unless aObject is a Messages.ALI_TOKEN_OBJ.
   */
  @Override public Object a(Object aObject) {
    return OssUploader.toToken((Messages.ALI_TOKEN_OBJ) aObject);
  }
}
