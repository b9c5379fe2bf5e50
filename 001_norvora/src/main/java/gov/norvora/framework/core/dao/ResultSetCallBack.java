package gov.norvora.framework.core.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * <p>类：ResultSetCallBack<p>
 * <p>简述：ResultSet回调。<p>
 * 
 */
public interface ResultSetCallBack {

  /**
   * <p>方法：callBack<p>
   * <p>简述：回调函数。
   * @param rs 查询后的数据结果集
   * @return 处理后的结果
   * @throws SQLException SQL异常
   * @throws DataAccessException 数据库访问异常  
   */
    public Object callBack(ResultSet rs) throws SQLException, DataAccessException;

}
