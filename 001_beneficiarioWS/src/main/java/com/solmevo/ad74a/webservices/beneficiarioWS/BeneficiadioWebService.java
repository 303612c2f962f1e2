/*
 * Declares the SOAP contract for two document/wrapped operations, esBeneficiario and
 * datosBeneficiario. Each takes one XML string and returns a Respuesta. The implementing class
 * supplies the behaviour, and the JAX-WS handlers configured in server-handlers.xml are attached
 * to the endpoint.
 */
package com.solmevo.ad74a.webservices.beneficiarioWS;

import com.solmevo.ad74a.ws.server.televida.model.Respuesta;

import javax.jws.HandlerChain;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Define los métodos que ofrece el WebService.
 * 
 * <ul>
 * <li>esBeneficiario</li>
 * <li>datosBeneficiario</li>
 * </ul>
 */
@WebService(name = "BeneficiarioWebService", serviceName = "BeneficiarioWebServiceImpl", portName = "BeneficiarioWebServiceImplPort", targetNamespace = "http://com.solmevo.ad74a.webservice", endpointInterface="com.solmevo.ad74a.webservices.televidaWS.BeneficiarioWebService")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
@HandlerChain(file = "server-handlers.xml")
public interface BeneficiadioWebService {
	
	/**
	 * Both operations declare Exception, so a processing failure propagates out of the method
	 * instead of being encoded inside the Respuesta.
	 */
	@WebMethod(operationName = "esBeneficiario") 
	@WebResult(name = "comunicateResponse")
	Respuesta esBeneficiario(@WebParam(name="xlmRecibido",targetNamespace="com/solmevo/televida/xml")
	String xlmRecibido) throws Exception ;

	/**
	 * It has the same shape and result name as esBeneficiario, so clients tell the two apart only
	 * by operation name.
	 */
	@WebMethod(operationName = "datosBeneficiario") 
	@WebResult(name = "comunicateResponse")
	Respuesta datosBeneficiario(@WebParam(name="xlmRecibido",targetNamespace="com/solmevo/televida/xml") 
	String xlmRecibido) throws Exception ;
}
